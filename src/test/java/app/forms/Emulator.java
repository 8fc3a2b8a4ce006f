/*
 * Runs the page server script as a child process and the MIDlet in this JVM, then drives it with
 * keys and commands. The server's lines and this JVM's System.out both go into one shared static
 * buffer. The await helpers poll that buffer or the screen, failing with the buffer's contents. A
 * test that needs pages calls serve before start, and the @After hook kills the server.
 */
package app.forms;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts the page server stand-in and the MIDlet in MicroEmulator's Headless, and acts as the user. */
public abstract class Emulator {

  /** What the page server stand-in and this JVM print. */
  static final StringBuffer output = new StringBuffer();

  private Process server;

  void serve(String... bundles) throws Exception {
    // Runs the single source file with this JVM's java launcher, passing the bundle paths as
    // arguments; the server hands them out in turn, one per GET.
    String[] command = new String[bundles.length + 2];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "stubs/PageServer.java";
    System.arraycopy(bundles, 0, command, 2, bundles.length);
    // Merging stderr into stdout makes server failures show up in output too.
    server = new ProcessBuilder(command).redirectErrorStream(true).start();
    BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
    // A separate thread copies each server line into output as it arrives, so the test itself
    // never blocks on reading.
    new Thread(() -> lines.lines().forEach(line -> output.append(line).append('\n'))).start();
    // Waiting for the ready line means the MIDlet's first request cannot reach a server that is
    // not yet listening.
    awaitOutput("Page server on");
  }

  @After
  public void stopServer() {
    if (server != null) {
      server.destroy();
    }
  }

  static void start(String... properties) throws Exception {
    PrintStream out = System.out;
    // Tees System.out: each byte still goes to the real stream and is also appended to output as
    // one char, which matches the text for ASCII output.
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        out.write(b);
        output.append((char) b);
      }
    }, true));
    File jad = File.createTempFile("forms", ".jad");
    try (FileWriter w = new FileWriter(jad)) {
      // The temporary JAD supplies the MIDlet's name, main class and Pages-URL, and each extra
      // property is written as its own line, such as "Full-Screen: false".
      w.write("MIDlet-1: Forms, , app.forms.AppMidlet\nMIDlet-Name: Forms\nPages-URL: http://localhost:8080/\n");
      for (String p : properties) {
        w.write(p + "\n");
      }
    }
    // The MIDlet builds its screens on its own thread, so callers poll for screens after this call
    // rather than expecting one to be ready.
    Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "app.forms.AppMidlet"});
  }

  /** Starts with this bundle served and chooses the first item of page 0's menu. */
  Form openFirstItem(String bundle) throws Exception {
    serve(bundle);
    start();
    awaitCurrent(ImageMenuCanvas.class);
    key('5');
    key('1');
    return (Form) awaitCurrent(Form.class);
  }

  static boolean closed() {
    // The MIDlet counts as closed once the bridge holds no context for it.
    return MIDletBridge.getMIDletContext(AppMidlet.midlet) == null;
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(AppMidlet.midlet).getDisplayAccess();
  }

  /** The current screen, null before the MIDlet has a display. */
  static Displayable current() {
    try {
      // display() throws NullPointerException while the MIDlet or its display is not yet set up,
      // and that case is read as no screen.
      return display().getCurrent();
    } catch (NullPointerException e) {
      return null;
    }
  }

  static void await(BooleanSupplier condition, String what) throws InterruptedException {
    // 100 tries spaced 100 ms apart give each wait about ten seconds before it fails.
    for (int i = 0; i < 100; i++) {
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(100);
    }
    fail("timed out waiting for " + what + "; output:\n" + output);
  }

  static void awaitOutput(String text) throws InterruptedException {
    await(() -> output.indexOf(text) >= 0, text);
  }

  static Displayable awaitCurrent(Class<?> type) throws InterruptedException {
    await(() -> type.isInstance(current()), type.getSimpleName());
    return current();
  }

  static void awaitMain() throws InterruptedException {
    // The main form is recognized by the title "Forms", which is the MIDlet-Name written into the
    // JAD.
    await(() -> current() instanceof Form && "Forms".equals(current().getTitle()), "the main screen");
  }

  /** A key pressed and, a moment later, released, as a person types it. */
  static void key(int code) throws InterruptedException {
    DisplayAccess display = display();
    display.keyPressed(code);
    // The pauses give the MIDlet time to handle the press before the release, and the release
    // before the next key.
    Thread.sleep(100);
    display.keyReleased(code);
    Thread.sleep(100);
  }

  /** Chooses the current screen's command with this label. */
  static void command(String label) throws InterruptedException {
    // Looks the command up through the emulator's UI for the current screen and fires it on the
    // display; the 200 ms pause lets the handler run.
    for (Object ui : display().getCurrentUI().getCommandsUI()) {
      Command c = ((CommandUI) ui).getCommand();
      if (c.getLabel().equals(label)) {
        display().commandAction(c, current());
        Thread.sleep(200);
        return;
      }
    }
    fail("no command " + label);
  }

  /** A private field of an object, or a static one of a class. */
  static Object field(Object object, String name) {
    try {
      // getDeclaredField searches only the given class, not its superclasses. For a static field,
      // get ignores the Class argument, and a missing field fails the test.
      Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
      java.lang.reflect.Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(object);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
