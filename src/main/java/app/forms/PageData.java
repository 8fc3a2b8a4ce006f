/*
 * Holds a loaded page: its id, its flags, an image slice and its menu item ids.
 */
package app.forms;

public class PageData {

  public int pageId;

  public int pageFlags;

  public byte[] imageData;

  public int imageOffset;

  public int imageLength;

  public int[] menuItems;
}
