/*
 * On an emulator device model, a listed class's trace line is printed with a numeric prefix, and a
 * line from an unlisted object is dropped. Without that model, the line goes to the trace form,
 * whose OK command returns to the main screen.
 */
package app.forms;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

public class TraceTest extends Emulator {

  static final String CLASSES = "app.forms.ImageMenuCanvas, app.forms.FormPage";

  @Test
  public void onAnEmulatorListedClassesArePrinted() throws Exception {
    System.setProperty("greystripe.trace_classes", CLASSES);
    System.setProperty("device.model", "MicroEmulator emulator");
    openFirstItem("stubs/sample.bundle");
    // (?s) lets .* span lines, so the trace line may appear anywhere in the output, and \d+
    // matches its numeric prefix.
    await(() -> output.toString().matches("(?s).*\n\\d+ JumpPage for 101,7,1\n.*"), "trace line");
    Trace.log(this, "not listed");
    assertEquals(-1, output.indexOf("not listed"));
  }

  public static class OnTheDeviceTest extends Emulator {

    @Test
    public void linesGoToTheTraceFormAndOkReturnsToMain() throws Exception {
      System.setProperty("greystripe.trace_classes", CLASSES);
      openFirstItem("stubs/sample.bundle");
      Form form = (Form) field(field(Trace.class, "instance"), "form");
      assertTrue(((StringItem) form.get(0)).getText().matches("\\d+ JumpPage for 101,7,1\n"));
      display().commandAction((Command) field(Trace.class, "okCommand"), form);
      awaitMain();
    }
  }
}
