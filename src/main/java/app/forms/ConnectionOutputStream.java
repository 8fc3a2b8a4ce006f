/*
 * Buffers writes in memory, and each flush with bytes pending passes them to the connection as one
 * chunk and empties the buffer.
 */
package app.forms;

import java.io.ByteArrayOutputStream;

public class ConnectionOutputStream extends ByteArrayOutputStream {

  private BufferConnection connection;

  public ConnectionOutputStream(BufferConnection connection) {
    this.connection = connection;
  }

  public void flush() {
    if (size() > 0) {
      connection.addChunk(toByteArray());
      reset();
    }
  }
}
