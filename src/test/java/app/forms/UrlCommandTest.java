/*
 * After the name is filled in, the first choice cleared and the first size picked, Open follows a
 * URL built from the name and size. Without any explicit flush it also posts the show, select and
 * form records, the last with _action=Open and every field's value. The main screen then returns.
 */
package app.forms;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class UrlCommandTest extends Emulator {

  @Test
  public void commandOpensItsUrlAndPostsTheFormAtOnce() throws Exception {
    Form form = openFirstItem("stubs/sample.bundle");
    ((TextField) form.get(2)).setString("Ann");
    ((ChoiceGroup) form.get(3)).setSelectedIndex(0, false);
    ((ChoiceGroup) form.get(5)).setSelectedIndex(0, true);
    command("Open");
    awaitOutput("following URL: http://localhost:8080/hello?name=Ann&size=S");
    awaitOutput("action 0 100 0\naction 1 100 1\naction 2 7 1 _action=Open");
    awaitOutput("name=Ann");
    awaitOutput("size=S");
    awaitOutput("news=F");
    awaitOutput("email=me@example.com");
    awaitMain();
  }
}
