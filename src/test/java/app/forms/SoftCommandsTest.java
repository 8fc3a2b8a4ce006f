/*
 * With Full-Screen set to false the canvas is not full screen, and its Menu and Select commands
 * stand in for keys: Menu selects the first item, and down then Select opens a form page.
 */
package app.forms;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SoftCommandsTest extends Emulator {

  @Test
  public void menuAndSelectCommandsDriveTheMenu() throws Exception {
    serve("stubs/sample.bundle");
    start("Full-Screen: false");
    ImageMenuCanvas canvas = (ImageMenuCanvas) awaitCurrent(ImageMenuCanvas.class);
    assertFalse(display().isFullScreenMode());
    command("Menu");
    assertEquals(0, field(canvas, "selected"));
    key(canvas.getKeyCode(Canvas.DOWN));
    command("Select");
    awaitCurrent(FormPage.class);
  }
}
