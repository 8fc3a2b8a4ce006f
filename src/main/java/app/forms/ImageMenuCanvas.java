/*
 * Shows a page image loaded by the page engine, with a numbered menu overlay for moving between
 * pages. run loads the page at pageIndex while retries remain, displays it and passes it to the
 * engine. When no new page is loaded, run instead finishes the engine and sets state 3, waking any
 * caller blocked in show. Key presses open the overlay and move or pick a selection. A pick either
 * asks the engine to select a menu item, or, for the last row, starts run again on a new thread in
 * state 1.
 */
package app.forms;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageMenuCanvas extends Canvas implements Runnable, CommandListener {

  /**
   * Set by show when close is true, so any later closing call returns without showing anything;
   * nothing here resets it.
   */
  private static boolean running = false;

  /**
   * 0 before the first run, 1 after the last menu row is chosen, and 3 once run has finished the
   * engine; show waits for 3.
   */
  private byte state = 0;

  private int pageIndex;

  private boolean fullScreen;

  private int retries;

  private boolean closeOnExit;

  /**
   * Recorded only on the first run. A later load of a page with this id counts as no new page, and
   * because the initial value is 0, a first page with id 0 also counts as none.
   */
  private int lastPageId = 0;

  private PageData page;

  private Image image;

  private Hashtable cache = new Hashtable();

  private Command menuCommand = new Command("Menu", Command.OK, 1);

  private Command selectCommand = new Command("Select", Command.OK, 1);

  /**
   * Number of menu items plus one. The overlay draws rows 0 through itemCount, so the item labels
   * are followed by "Hide" and then "Continue".
   */
  private byte itemCount;

  /**
   * Highlighted overlay row, or -1 while the overlay is hidden.
   */
  private int selected = -1;

  /**
   * @return the height of the canvas in pixels
   */
  public static int measureHeight() {
    ImageMenuCanvas canvas = new ImageMenuCanvas();
    AppMidlet.isFullScreen(canvas);
    return canvas.getHeight();
  }

  /**
   * Width of a fresh canvas, taken without the full-screen request made in measureHeight.
   */
  public static int measureWidth() {
    return new ImageMenuCanvas().getWidth();
  }

  /**
   * With close false, run executes on the calling thread and this call blocks until some run sets
   * state 3, possibly on a thread started from keyPressed. With close true, run starts on a new
   * thread.
   */
  public static void show(int pageIndex, int retries, boolean close) {
    if (close) {
      if (running) {
        return;
      } else {
        running = true;
      }
    }
    ImageMenuCanvas canvas = new ImageMenuCanvas(pageIndex, retries, close);
    if (!close) {
      canvas.run();
      synchronized (canvas) {
        while (canvas.state != 3) {
          try {
            canvas.wait();
          } catch (Exception e) {
          }
        }
      }
    } else {
      startThread(canvas);
    }
  }

  private static void startThread(ImageMenuCanvas canvas) {
    new Thread(canvas).start();
  }

  private ImageMenuCanvas() {
  }

  public ImageMenuCanvas(int first, int retries, boolean close) {
    this.pageIndex = first;
    this.retries = retries;
    this.closeOnExit = close;
    setCommandListener(this);
  }

  /**
   * Works only in states 0 and 1. The engine is reset and the page cleared before each attempt,
   * and every call uses up one retry, so once retries reach 0 nothing loads and the run ends.
   */
  public void run() {
    PageEngine engine = AppMidlet.engine;
    if (state == 0 || state == 1) {
      fullScreen = AppMidlet.isFullScreen(this);
      measureHeight();

      engine.reset();
      page = null;
      image = null;

      if (retries-- > 0) {
        page = engine.loadPage(pageIndex);
        if (page != null) {
          image = Image.createImage(page.imageData, page.imageOffset, page.imageLength);
        }
      }

      // A page whose id matches lastPageId is treated like a failed load and leads to the closing
      // branch. A rerun in state 1 does not update lastPageId.
      if (page != null && page.pageId != lastPageId) {
        if (state == 0) {
          lastPageId = page.pageId;
        }
        itemCount = (byte) (page.menuItems.length + 1);
        // Without full screen, a Menu soft command opens the overlay; in full screen, only keys
        // can open it.
        if (!fullScreen) {
          addCommand(menuCommand);
        }
        // Only the first run makes the canvas current; a rerun from state 1 just repaints it.
        if (state == 0) {
          AppMidlet.setCurrent(this);
        }
        repaint();
        engine.showPage(page);
      } else {
        // Closing path: the engine is finished, and the MIDlet is destroyed if close was
        // requested. A rerun returns to the main screen, and state 3 is set under the lock so a
        // waiter in show wakes.
        engine.finish();
        if (closeOnExit) {
          AppMidlet.midlet.notifyDestroyed();
        }
        if (state == 1) {
          AppMidlet.showMain();
        }
        synchronized (this) {
          state = 3;
          notify();
        }
      }
    }

  }

  public void paint(Graphics g) {
    if (image == null) {
      return;
    }
    int w = getWidth();
    int h = getHeight();
    g.setGrayScale(0);
    g.fillRect(0, 0, w, h);
    g.drawImage(image, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
    // show menu items, highlighting currently selected
    if (selected > -1) {
      Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int th = font.getHeight() + 3;
      int tw = 4 + th;
      // The overlay is (itemCount + 1) rows of font height plus 3, plus one pixel for the
      // separator, anchored to the bottom edge. For example, with two items, itemCount is 3, and a
      // 14-pixel font gives rows of 17 and a height of 69.
      int hh = (itemCount + 1) * th + 1;
      int offset = h - hh - 1;
      int[] menuItems = page.menuItems;
      // menu background
      g.setColor(0xffffff);
      g.fillRect(0, offset, w, hh);
      // top separator line
      g.setColor(0x8aa6ff);
      g.drawLine(0, offset, w, offset);
      offset++;
      int itemLen = page.menuItems.length;
      for (int i = 0; i <= itemCount; i++) {
        String text = "Continue";
        if (i < itemLen) {
          text = AppMidlet.engine.itemLabel(menuItems[i]);
        } else if (i == itemLen) {
          text = "Hide";
        }
        g.setColor(i == selected ? 0x204e9d : 0xffffff);
        g.fillRect(0, offset, w, th);
        offset += th;
        g.setColor(i == selected ? 0xffffff : 0x8aa6ff);
        // Row numbers are shown from 1, matching the number keys handled in keyPressed.
        g.drawString(String.valueOf(i + 1), 4, offset,
                     Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(text, tw, offset, Graphics.BOTTOM | Graphics.LEFT);
      }
    }
  }

  /**
   * The Menu and Select commands both act like the fire key.
   */
  public void commandAction(Command command, Displayable displayable) {
    keyPressed(-5);
  }

  /**
   * Maps the key to an action: a value of 0 or more picks a row, -3 moves up, -4 moves down, -5
   * confirms and -2 does nothing. The first press only opens the overlay at row 0, whatever the
   * key.
   */
  public void keyPressed(int keyCode) {
    int action = -2;

    // numbers selection
    for (int i = Canvas.KEY_NUM0; i <= Canvas.KEY_NUM9; i++) {
      if (keyCode == i) {
        // Key 1 maps to row 0 and key 9 to row 8. Key 0 gives -1, which is then moved to row 9.
        action = i - Canvas.KEY_NUM1;
      }
    }
    if (action == -1) {
        action = 9;
    }

    // directional and fire keys
    if (action < 0) {
      if (keyCode == getKeyCode(Canvas.LEFT) ||
          keyCode == getKeyCode(Canvas.UP)) {
        action = -3;
      } else if (keyCode == getKeyCode(Canvas.RIGHT) ||
                 keyCode == getKeyCode(Canvas.DOWN)) {
        action = -4;
      } else if (keyCode == getKeyCode(Canvas.FIRE) || keyCode == -5) {
        action = -5;
      } else if (keyCode == -1 || keyCode == -3) {
        action = -3;
      } else if (keyCode == -2 || keyCode == -4) {
        action = -4;
      }
    }

    if (selected == -1) {
      selected = 0;
      if (!fullScreen) {
        removeCommand(menuCommand);
        addCommand(selectCommand);
      }
    } else  {
      // A number key within range selects that row and confirms it at once; out-of-range numbers
      // do nothing.
      if (action >= 0 && action <= itemCount) {
        selected = action;
        action = -5;
      }
      if (action == -3) {
        if (selected > 0) {
          selected--;
        }
      } else if (action == -4) {
        if (selected < itemCount) {
          selected++;
        }
      } else if (action == -5) {
        if (!fullScreen) {
          removeCommand(selectCommand);
          addCommand(menuCommand);
        }
        // The last row finishes the engine and reruns the page load on a new thread in state 1. A
        // menu item row goes to engine.selectItem, and the "Hide" row only closes the overlay.
        if (selected == itemCount) {
          AppMidlet.engine.finish();
          state = 1;
          startThread(this);
        } else if (selected < page.menuItems.length && selected >= 0) {
          int itemIndex = page.menuItems[selected];
          selected = -1;
          AppMidlet.engine.selectItem(pageIndex, page, itemIndex);
        }
        selected = -1;
      }
    }

    repaint();
  }

}
