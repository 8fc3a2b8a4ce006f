/*
 * Opens the first item's form and checks its six items: a centered image, the prompt, a
 * 32-character field, a preselected choice, an email field with its default, and a "Large" size.
 * Cancel returns to the main screen without posting anything.
 */
package app.forms;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class FormTest extends Emulator {

  @Test
  public void itemOpensItsFormAndCancelQueuesAnEmptyRecord() throws Exception {
    Form form = openFirstItem("stubs/sample.bundle");
    assertEquals(ImageItem.LAYOUT_CENTER, ((ImageItem) form.get(0)).getLayout());
    assertEquals("Tell us about you", ((StringItem) form.get(1)).getText());
    assertEquals(32, ((TextField) form.get(2)).getMaxSize());
    assertTrue(((ChoiceGroup) form.get(3)).isSelected(0));
    TextField email = (TextField) form.get(4);
    assertEquals("Email", email.getLabel());
    assertEquals("me@example.com", email.getString());
    assertEquals(TextField.EMAILADDR, email.getConstraints());
    assertEquals(40, email.getMaxSize());
    ChoiceGroup size = (ChoiceGroup) form.get(5);
    assertEquals("Large", size.getString(size.getSelectedIndex()));
    command("Cancel");
    awaitMain();
    assertEquals(-1, output.indexOf("action"));
    AppMidlet.engine.flush();
    // Only the explicit flush posts the queued show, select and form records; the form record,
    // type 2 with id 7 and step 1, has no name=value pairs.
    awaitOutput("action 0 100 0\naction 1 100 1\naction 2 7 1\n");
  }
}
