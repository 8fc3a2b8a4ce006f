/*
 * With a name filled in, the Text command sends that field as a text message and posts the form
 * record with _action=Text. With the other bundle, whose number is refused, it shows the "Form
 * Failure" alert instead and sends nothing.
 */
package app.forms;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class SmsTest extends Emulator {

  @Test
  public void smsCommandSendsTheFieldAndPostsTheForm() throws Exception {
    Form form = openFirstItem("stubs/sample.bundle");
    ((TextField) form.get(2)).setString("Ann");
    command("Text");
    awaitOutput("SMS to 5551234: Ann\n");
    awaitOutput("action 2 7 1 _action=Text");
  }

  public static class RefusedNumberTest extends Emulator {

    @Test
    public void numberThatIsNotDigitsShowsTheFailureAlert() throws Exception {
      openFirstItem("src/test/resources/other.bundle");
      command("Text");
      assertEquals("Form Failure", awaitCurrent(Alert.class).getTitle());
      assertEquals(-1, output.indexOf("SMS to"));
    }
  }
}
