/*
 * Builds an LCDUI screen from a serialized form description and sends the user's entries back
 * through the page engine. openPage decodes each component into text, images, input fields or
 * commands, recording inputs by name, option values by name plus index, and command argument
 * lists. When a command is chosen, commandAction collects the values and sends them with the
 * stored form and step ids. It then returns to the main screen and may open a link built from the
 * command's arguments. A page made of one image is shown on this canvas instead, where any key
 * ends the form.
 */
package app.forms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public class FormPage extends Canvas implements PageHandler, CommandListener {

  private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

  /**
   * Maps each command added in openPage to the string parts that buildText joins into the link
   * opened after it is chosen.
   */
  private Hashtable commandArgs = new Hashtable();

  private int formId;

  private int stepId;

  private Image pageImage;

  private Form form;

  /**
   * Input items by component name. Each value is a TextField or a ChoiceGroup, which collectFields
   * relies on when it casts.
   */
  private Hashtable fields = new Hashtable();

  /**
   * Submitted values for exclusive choices, keyed by field name plus option index; for example,
   * "size1" holds the second option of field "size".
   */
  private Hashtable choiceValues = new Hashtable();

  public static void open(int pageIndex) {
    AppMidlet.showPage(pageIndex, new FormPage());
  }

  private FormPage() {
  }

  /**
   * Reads a modified-UTF string from the given slice, falling back to "Info" if the data cannot be
   * read.
   */
  public String readString(byte[] data, int offset, int len) {
    try {
      return AppMidlet.dataStream(data, offset, len).readUTF();
    } catch (IOException e) {
      return "Info";
    }
  }

  public void openPage(int pageId, int formId, int stepId,
                       byte[] data, int offset, int len) {
    Trace.log(this, "JumpPage for " + pageId + "," + formId +
              "," + stepId);

    // The per-page maps are cleared so entries from an earlier page opened on this instance do not
    // carry over.
    choiceValues.clear();
    commandArgs.clear();
    fields.clear();
    this.formId = formId;
    this.stepId = stepId;

    try {
      form = new Form(null);
      DataInputStream in = AppMidlet.dataStream(data, offset, len);
      // The leading string and short are read only to move the stream past them.
      in.readUTF();
      in.readShort();
      // The component count is a signed byte, so at most 127 components are read. code keeps the
      // type of the last component for the single-image check below.
      byte components = in.readByte();
      byte code = 0;
      for (int i = 0; i < components; i++) {
        code = in.readByte();
        if (code == 2) {
          form.append(in.readUTF());
        } else if (code == 1) {
          // An alignment of 3 means right, 2 means centre and anything else means left. The image
          // bytes follow, prefixed by a short length.
          byte align = in.readByte();
          short l = in.readShort();
          byte[] b = new byte[l];
          in.readFully(b, 0, l);
          pageImage = Image.createImage(b, 0, l);
          ImageItem image = new ImageItem(null, pageImage,
                                          align == 3 ? ImageItem.LAYOUT_RIGHT : (align == 2 ? ImageItem.LAYOUT_CENTER : ImageItem.LAYOUT_LEFT),
                                          null);
          form.append(image);
        } else {
          // Every other component type starts with a name, which becomes the key in fields or the
          // label of a command.
          String name = in.readUTF();
          if (code == 7) {
            // Bit 0 of flags says a label follows and bit 1 says a default follows; for example,
            // flags 3 reads both, in that order, before the constraint and the maximum length.
            byte flags = in.readByte();
            boolean hasLabel = (flags & 1) == 1;
            boolean hasDefault = (flags & 2) == 2;
            String label = hasLabel ? in.readUTF() : null;
            String value = hasDefault ? in.readUTF() : null;
            byte constraint = in.readByte();
            byte length = in.readByte();
            TextField field = new TextField(label, value, length, constraint);
            fields.put(name, field);
            form.append(field);
          } else if (code == 3) {
            // Plain text entry with no label or default, up to 32 characters and no constraint.
            TextField field = new TextField(null, null, 32, TextField.ANY);
            fields.put(name, field);
            form.append(field);
          } else if (code == 4) {
            // A single checkbox. Because a MULTIPLE group returns -1 from getSelectedIndex,
            // collectFields reports it as "T" or "F".
            ChoiceGroup group = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
            fields.put(name, group);
            String text = in.readUTF();
            boolean selected = in.readBoolean();
            group.append(text, null);
            group.setSelectedIndex(0, selected);
            form.append(group);
          } else if (code == 6) {
            // Command components add no visible item. Their argument strings become the parts of
            // the link opened after submission.
            Command command = new Command(name, Command.OK, 1);
            byte argCount = in.readByte();
            String[] args = new String[argCount];
            for (int j = 0; j < argCount; j++) {
              args[j] = in.readUTF();
            }
            commandArgs.put(command, args);
            form.addCommand(command);
          } else {
            // Any other code is read as an exclusive choice: an option count, the selected index,
            // then a label and a submitted value for each option.
            ChoiceGroup group = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
            fields.put(name, group);
            byte count = in.readByte();
            byte selIndex = in.readByte();
            for (int j = 0; j < count; j++) {
              String option = in.readUTF();
              String value = in.readUTF();
              group.append(option, null);
              choiceValues.put(name + j, value);
            }
            group.setSelectedIndex(selIndex, true);
            form.append(group);
          }
        }
      }
      if (commandArgs.size() == 0) {
        // ensure there's at least one command
        Command command = new Command("Continue", Command.OK, 1);
        commandArgs.put(command, new String[] {""});
        form.addCommand(command);
      }
      // Because code holds the type of the last component read, this checks that the only
      // component was an image. That case is shown on this canvas, where any key press ends the
      // form and no command listener or Cancel is attached.
      if (components == 1 && code == 1) {
        // page consists of a single image
        AppMidlet.isFullScreen(this);
        AppMidlet.setCurrent(this);
      } else {
        form.setCommandListener(this);
        form.addCommand(cancelCommand);
        AppMidlet.setCurrent(form);
      }
    } catch (IOException e) {
      Alert alert = new Alert("Form Failure", "The form could not be read.", null, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      AppMidlet.setCurrent(alert);
    }
  }

  /**
   * Draws pageImage centred on black for the single-image page.
   */
  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    g.setGrayScale(0);
    g.fillRect(0, 0, w, h);
    g.drawImage(pageImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * Converts each recorded input to its submitted string: the TextField text, "T" or "F" for the
   * checkbox, or the stored option value for an exclusive choice.
   */
  private Hashtable collectFields() {
    Hashtable fieldMap = new Hashtable(fields.size());
    for (Enumeration en = fields.keys(); en.hasMoreElements(); ) {
      String key = (String)en.nextElement();
      Object field = fields.get(key);
      String value = null;
      if (field instanceof TextField) {
        value = ((TextField)field).getString();
      } else {
        ChoiceGroup group = (ChoiceGroup)field;
        int sel = group.getSelectedIndex();
        if (sel == -1) {
          value = group.isSelected(0) ? "T" : "F";
        } else {
          value = (String)choiceValues.get(key + sel);
        }
      }
      fieldMap.put(key, value);
    }
    return fieldMap;
  }

  /**
   * Cancel has no entry in commandArgs, so it sends action 2 with null data and opens no link. A
   * submit command sends the encoded fields and then flushes the engine.
   */
  public void commandAction(Command command, Displayable d) {
    boolean formFinished = false;
    byte[] data = null;
    String url = null;

    String[] urlParts = (String[])commandArgs.get(command);
    if (null != urlParts) {
      Hashtable m = collectFields();
      url = buildText(urlParts, m);
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        // The data starts with "_action" and the command label, followed by name and value pairs;
        // fields with empty values are left out.
        out.writeUTF("_action");
        out.writeUTF(command.getLabel());
        for (Enumeration en = m.keys(); en.hasMoreElements(); ) {
          String name = (String)en.nextElement();
          String value = (String)m.get(name);
          if (value.length() > 0) {
            out.writeUTF(name);
            out.writeUTF(value);
          }
        }
        data = baos.toByteArray();
        // formFinished is set only after encoding succeeds. On an IOException, data stays null but
        // the link built above is still opened.
        formFinished = true;
      } catch (IOException e) {}
    }
    AppMidlet.engine.sendAction((short) 2, formId, stepId,
                                data);
    if (formFinished) {
      AppMidlet.engine.flush();
    }

    AppMidlet.showMain();
    if (null != url) {
      openLink(url);
    }
  }

  /**
   * A link starting with "sms:" is passed to SmsSender as "address/payload" text; anything else
   * goes to AppMidlet.openUrl.
   */
  private void openLink(String url) {
    if (url.startsWith("sms:")) {
      new SmsSender(url.substring(4));
    } else {
      AppMidlet.openUrl(url);
    }
  }

  /**
   * Concatenates the parts, replacing each part that begins with a NUL character by the value of
   * the field named after it. For example, parts {"page?q=", "\0q"} with q set to "abc" give
   * "page?q=abc". Empty parts and unknown field names add nothing.
   */
  private static final String buildText(String[] parts, Hashtable fields) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      if (part.length() > 0) {
        if (part.startsWith("\0")) {
          String value = (String)fields.get(part.substring(1));
          if (null != value) {
            b.append(value);
          }
        } else {
          b.append(part);
        }
      }
    }
    return b.toString();
  }

  /**
   * On the single-image page, any key sends action 2 with no data and returns to the main screen.
   */
  public void keyPressed(int keyCode) {
    AppMidlet.engine.sendAction((short) 2, formId, stepId,
                                null);
    AppMidlet.showMain();
  }

}
