package app.forms;

public interface PageHandler {

  public String readString(byte[] data, int offset, int length);

  public void openPage(int placeId, int x, int y, byte[] data, int offset, int length);

}
