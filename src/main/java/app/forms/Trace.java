/*
 * Logs timestamped messages for objects whose class name appears in a comma-separated system
 * property, parsed once when the class loads. If the device model contains "emulator", lines go to
 * standard output. Otherwise they build up in a Form that is made current, and pressing Ok
 * discards it and returns to the main screen.
 */
package app.forms;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Trace implements CommandListener {

  public static String[] traceClasses = new String[0];

  private static boolean emulator = false;

  private static final Command okCommand;

  private static final Trace instance;

  private long startTime = System.currentTimeMillis();

  private Form form;

  static {
    String c = System.getProperty("greystripe.trace_classes");
    if (null != c) {
      Vector v = new Vector();
      // Splits on commas and trims each name. The loop runs while a comma remains or text is left,
      // so "A, B" yields "A" and "B".
      for (int i = c.indexOf(","); i >= 0 || c.length() > 0; ) {
        if (i >= 0) {
          v.addElement(c.substring(0, i).trim());
          c = c.substring(i + 1);
        } else {
          v.addElement(c.trim());
          c = "";
        }
        i = c.indexOf(",");
      }
      traceClasses = new String[v.size()];
      v.copyInto(traceClasses);
    }

    String dm = System.getProperty("device.model");
    if (null != dm) {
      emulator = dm.indexOf("emulator") >= 0;
    }

    okCommand = new Command("Ok", Command.OK, 1);
    instance = new Trace();
  }

  public static void log(Object obj, String text) {
    instance.record(obj, text);
  }

  /**
   * Synchronized because the single shared instance owns the form. Elapsed time is measured from
   * when that instance was created during class loading.
   */
  synchronized private void record(Object obj, String text) {
    String name = obj.getClass().getName();
    for (int i = 0; i < traceClasses.length; i++) {
      if (traceClasses[i].equals(name)) {
        String line = (System.currentTimeMillis() - startTime) + " " + text;
        if (emulator) {
          System.out.println(line);
        } else {
          if (null == form) {
            form = new Form("Trace");
            form.addCommand(okCommand);
            form.setCommandListener(this);
          }
          form.append(line + "\n");
          AppMidlet.setCurrent(form);
        }
        return;
      }
    }
  }

  /**
   * Dropping the form means the next traced line starts a fresh Form.
   */
  synchronized public void commandAction(Command c, Displayable d) {
    form = null;
    AppMidlet.showMain();
  }


}
