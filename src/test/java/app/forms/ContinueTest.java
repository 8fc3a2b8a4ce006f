/*
 * With two bundles served in turn, keys 5 then 4 bring page 200 while posting only page 100's show
 * record. Keys 5 then 3 then return to the main screen and post page 200's show record.
 */
package app.forms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest extends Emulator {

  @Test
  public void continueShowsAnotherPageElsePostsTheRecords() throws Exception {
    serve("stubs/sample.bundle", "src/test/resources/other.bundle");
    start();
    ImageMenuCanvas canvas = (ImageMenuCanvas) awaitCurrent(ImageMenuCanvas.class);
    key('5');
    key('4');
    await(() -> ((PageData) field(canvas, "page")).pageId == 200, "page 200");
    assertEquals(-1, output.indexOf("action 0 200 0"));
    awaitOutput("action 0 100 0\n");
    key('5');
    key('3');
    awaitMain();
    awaitOutput("action 0 200 0\n");
  }
}
