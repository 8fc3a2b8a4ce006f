/*
 * Downloads a bundle of records from one URL with an HTTP GET, indexes it, and reads pages, item
 * labels and page headers out of it; it also queues action records and POSTs them to the same URL.
 * Each record is a 16-byte header (page id, flags, two shorts, body length) followed by the body.
 * Only loadPage fetches, so openPage and itemLabel need it to have run first, and reset makes the
 * next loadPage fetch again.
 */
package app.forms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PageEngine {

  private String url;

  private byte[] bundle;

  private int[] entries;

  private BufferConnection actions = new BufferConnection();

  public PageEngine(String url) {
    this.url = url;
  }

  public void reset() {
    bundle = null;
  }

  public PageData loadPage(int index) {
    try {
      if (bundle == null) {
        fetch();
      }
      // An index past the bundle's record count gives null.
      if (index >= entries.length) {
        return null;
      }
      DataInputStream in = entry(index);
      PageData page = new PageData();
      page.pageId = in.readInt();
      page.pageFlags = in.readInt();
      in.skip(4);
      int length = in.readInt();
      // The body's first byte is the menu item count and the next bytes are item indexes, with the
      // image in the rest; for example, a length of 20 with 2 items gives an image offset of
      // body+3 and an image length of 17.
      int body = entries[index] + 16;
      page.menuItems = new int[bundle[body]];
      for (int i = 0; i < page.menuItems.length; i++) {
        page.menuItems[i] = bundle[body + 1 + i];
      }
      // The page points into the shared bundle array, and the offset and length pick out its
      // image.
      page.imageData = bundle;
      page.imageOffset = body + 1 + page.menuItems.length;
      page.imageLength = length - 1 - page.menuItems.length;
      return page;
    } catch (IOException e) {
      return null;
    }
  }

  private void fetch() throws IOException {
    HttpConnection c = (HttpConnection) Connector.open(url);
    try {
      InputStream in = c.openInputStream();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      for (int n = in.read(); n >= 0; n = in.read()) {
        b.write(n);
      }
      byte[] data = b.toByteArray();
      // The first byte, read unsigned, is the record count, so a bundle holds at most 255 records.
      int[] offsets = new int[data[0] & 0xff];
      DataInputStream d = AppMidlet.dataStream(data, 1, data.length - 1);
      for (int i = 0, at = 1; i < offsets.length; i++) {
        offsets[i] = at;
        // Skips 12 header bytes to reach the body length and then skips the body, so at advances
        // by 16 plus that length; bodies of 20 and 5 bytes give offsets 1, 37 and 58.
        d.skip(12);
        int length = d.readInt();
        d.skip(length);
        at += 16 + length;
      }
      // Both fields are set only after the whole bundle parses, so a failed fetch leaves bundle
      // null and the next loadPage tries again.
      entries = offsets;
      bundle = data;
    } finally {
      c.close();
    }
  }

  private DataInputStream entry(int index) {
    // The stream runs from the record's header to the end of the bundle, so reads past one record
    // carry on into the next.
    return AppMidlet.dataStream(bundle, entries[index], bundle.length - entries[index]);
  }

  /**
   * Passes the handler the offset of the record body and the body length taken from the last
   * header field.
   */
  void openPage(int index, PageHandler handler) throws IOException {
    DataInputStream in = entry(index);
    int pageId = in.readInt();
    in.readInt();
    int formId = in.readShort();
    int stepId = in.readShort();
    handler.openPage(pageId, formId, stepId, bundle, entries[index] + 16, in.readInt());
  }

  public String itemLabel(int item) {
    try {
      DataInputStream in = entry(item);
      // Skips the header so the label is read as a UTF string at the body start; a failed read
      // gives "Info".
      in.skip(16);
      return in.readUTF();
    } catch (IOException e) {
      return "Info";
    }
  }

  public void showPage(PageData page) {
    sendAction((short) 0, page.pageId, 0, null);
  }

  public void selectItem(int pageIndex, PageData page, int item) {
    sendAction((short) 1, page.pageId, item, null);
    FormPage.open(item);
  }

  /**
   * Layout: a short type, an int id, an int step, a short data length (0 for null) and the data.
   * For example, showing page 100 queues 0, 100, 0, 0, which the page server prints as "action 0
   * 100 0". Records wait in the buffer until flush.
   */
  public void sendAction(short type, int id, int step, byte[] data) {
    try {
      DataOutputStream out = actions.openDataOutputStream();
      out.writeShort(type);
      out.writeInt(id);
      out.writeInt(step);
      out.writeShort(data == null ? 0 : data.length);
      if (data != null) {
        out.write(data);
      }
      out.flush();
    } catch (IOException e) {}
  }

  public void flush() {
    try {
      // All queued bytes are drained into one POST body before connecting, so the queue is emptied
      // even if the POST then fails.
      if (actions.available() == 0) {
        return;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (int b = actions.read(); b >= 0; b = actions.read()) {
        body.write(b);
      }
      HttpConnection c = (HttpConnection) Connector.open(url);
      try {
        c.setRequestMethod(HttpConnection.POST);
        OutputStream out = c.openOutputStream();
        out.write(body.toByteArray());
        out.close();
        // Waiting for the response code makes the POST complete before the connection is closed;
        // the reply body is ignored.
        c.getResponseCode();
      } finally {
        c.close();
      }
    } catch (IOException e) {}
  }

  public void finish() {
    flush();
  }
}
