// Stand-in for the page server, not the real one. Run: java stubs/PageServer.java FILE...
// Listens on localhost:8080; each GET gets the next of the bundle files named, in turn;
// each POST prints a line per action record: action TYPE ID STEP name=value ...

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PageServer {

  public static void main(String[] files) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
    int[] next = {0};
    server.createContext("/", exchange -> {
      byte[] reply = new byte[0];
      if (exchange.getRequestMethod().equals("GET")) {
        reply = Files.readAllBytes(Path.of(files[next[0]++ % files.length]));
      } else {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        while (in.available() > 0) {
          StringBuilder line = new StringBuilder("action " + in.readShort() + " " + in.readInt() + " " + in.readInt());
          DataInputStream data = new DataInputStream(new ByteArrayInputStream(in.readNBytes(in.readShort())));
          while (data.available() > 0) {
            line.append(" " + data.readUTF() + "=" + data.readUTF());
          }
          System.out.println(line);
        }
      }
      exchange.sendResponseHeaders(200, reply.length > 0 ? reply.length : -1);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    System.out.println("Page server on http://localhost:8080/");
  }
}
