/*
 * Keeps the running MIDlet and its page engine in static fields, and offers static helpers that
 * read app properties, set the current screen and open URLs through that instance. The first
 * startApp call builds the engine from the Pages-URL property and a main form with an Exit
 * command. It then starts a thread that calls ImageMenuCanvas.show(0, 3, false) before showing the
 * main form, while Exit calls the same show with true. The helpers dereference midlet, so startApp
 * must run before any of them.
 */
package app.forms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class AppMidlet extends MIDlet implements CommandListener, Runnable {

  public static AppMidlet midlet;

  public static PageEngine engine;

  private static Form mainForm;

  protected void startApp() {
    // startApp can be called again after pauseApp, and this check keeps a resumed MIDlet from
    // rebuilding the engine and form or starting a second thread.
    if (midlet == null) {
      midlet = this;
      engine = new PageEngine(getAppProperty("Pages-URL"));
      mainForm = new Form(getAppProperty("MIDlet-Name"));
      mainForm.addCommand(new Command("Exit", Command.EXIT, 1));
      mainForm.setCommandListener(this);
      new Thread(this).start();
    }
  }

  public void run() {
    ImageMenuCanvas.show(0, 3, false);
    showMain();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void commandAction(Command command, Displayable displayable) {
    ImageMenuCanvas.show(0, 3, true);
  }

  public static void showPage(int index, PageHandler handler) {
    try {
      engine.openPage(index, handler);
    } catch (IOException e) {}
  }

  public static DataInputStream dataStream(byte[] data, int offset, int len) {
    return new DataInputStream(new ByteArrayInputStream(data, offset, len));
  }

  public static boolean isFullScreen(Canvas canvas) {
    // Full screen is the default: only the exact value "false" turns it off, so a missing
    // Full-Screen property also gives full screen.
    boolean fullScreen = !"false".equals(midlet.getAppProperty("Full-Screen"));
    canvas.setFullScreenMode(fullScreen);
    return fullScreen;
  }

  public static void setCurrent(Displayable displayable) {
    Display.getDisplay(midlet).setCurrent(displayable);
  }

  public static void showMain() {
    setCurrent(mainForm);
  }

  public static void openUrl(String url) {
    try {
      midlet.platformRequest(url);
    } catch (ConnectionNotFoundException e) {}
  }
}
