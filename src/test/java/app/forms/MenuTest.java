/*
 * Checks that page 0 opens full screen as page 100 with menu items 1 and 2 and their labels, and
 * that keys drive the menu selection.
 */
package app.forms;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class MenuTest extends Emulator {

  @Test
  public void firstPageFillsTheScreenAndKeysDriveTheMenu() throws Exception {
    serve("stubs/sample.bundle");
    start();
    ImageMenuCanvas canvas = (ImageMenuCanvas) awaitCurrent(ImageMenuCanvas.class);
    assertTrue(display().isFullScreenMode());
    PageData page = (PageData) field(canvas, "page");
    assertEquals(100, page.pageId);
    assertArrayEquals(new int[] {1, 2}, page.menuItems);
    assertEquals("Sign up", AppMidlet.engine.itemLabel(1));
    assertEquals("Picture", AppMidlet.engine.itemLabel(2));
    // Key 7 starts at the first item, two downs and an up end on the second, and key 3 sets the
    // selection to -1 while the canvas stays current.
    key('7');
    assertEquals(0, field(canvas, "selected"));
    key(canvas.getKeyCode(Canvas.DOWN));
    key(canvas.getKeyCode(Canvas.DOWN));
    key(canvas.getKeyCode(Canvas.UP));
    assertEquals(1, field(canvas, "selected"));
    key('3');
    assertEquals(-1, field(canvas, "selected"));
    assertSame(canvas, current());
    // Key 7, down and fire open the second item's form page in full screen, and key 1 there
    // returns to the main screen.
    key('7');
    key(canvas.getKeyCode(Canvas.DOWN));
    key(canvas.getKeyCode(Canvas.FIRE));
    awaitCurrent(FormPage.class);
    assertTrue(display().isFullScreenMode());
    key('1');
    awaitMain();
  }
}
