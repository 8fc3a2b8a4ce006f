/*
 * Reads strings from, and opens pages described by, slices of a byte array.
 */
package app.forms;

public interface PageHandler {

  public String readString(byte[] data, int offset, int length);

  public void openPage(int pageId, int formId, int stepId, byte[] data, int offset, int length);

}
