/*
 * After keys 5 then 4 reach the main screen, Exit brings the menu canvas back and the same keys
 * then close the MIDlet. With no server running, start ends on the main screen and Exit closes the
 * MIDlet directly.
 */
package app.forms;

import org.junit.Test;

public class ExitTest extends Emulator {

  @Test
  public void exitShowsThePageOnceMoreThenContinueCloses() throws Exception {
    serve("stubs/sample.bundle");
    start();
    awaitCurrent(ImageMenuCanvas.class);
    key('5');
    key('4');
    awaitMain();
    command("Exit");
    awaitCurrent(ImageMenuCanvas.class);
    key('5');
    key('4');
    await(Emulator::closed, "the MIDlet to close");
  }

  public static class ServerDownTest extends Emulator {

    @Test
    public void startGoesToTheMainScreenAndExitClosesAtOnce() throws Exception {
      start();
      awaitMain();
      command("Exit");
      await(Emulator::closed, "the MIDlet to close");
    }
  }
}
