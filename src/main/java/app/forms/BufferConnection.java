/*
 * Serves bytes queued as byte-array chunks through an InputStream that also acts as a
 * StreamConnection, so code that expects a connection can read from memory. Callers queue data
 * with addChunk, and read and available consume the first chunk from readOffset. Once a chunk is
 * used up it is dropped and the offset is reset. Output is handed to a ConnectionOutputStream
 * built around this object.
 */
package app.forms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

public class BufferConnection extends InputStream implements StreamConnection {

  private Vector chunks = new Vector();

  private int readOffset = 0;

  public DataInputStream openDataInputStream() {
    return new DataInputStream(openInputStream());
  }

  public InputStream openInputStream() {
    return this;
  }

  public DataOutputStream openDataOutputStream() {
    return new DataOutputStream(openOutputStream());
  }

  public OutputStream openOutputStream() {
    return new ConnectionOutputStream(this);
  }

  /**
   * Reports only the bytes left in the first chunk, not the total queued. Exhausted chunks are
   * removed recursively, so a zero-length chunk is skipped.
   */
  public int available() throws IOException {
    if (chunks.size() > 0) {
      int available = ((byte[])chunks.elementAt(0)).length - readOffset;
      if (available > 0) {
        return available;
      }
      chunks.removeElementAt(0);
      readOffset = 0;
      return available();
    }
    return 0;
  }

  public int read() throws IOException {
    if (available() > 0) {
      int byt = ((byte[])chunks.elementAt(0))[readOffset++];
      // Converts the signed byte to 0..255 so a data byte is never confused with the -1 end
      // marker; for example, -1 becomes 255.
      if (byt < 0) {
        byt = 256 + byt;
      }
      return byt;
    }
    return -1;
  }

  public void addChunk(byte[] b) {
    chunks.addElement(b);
  }
}
