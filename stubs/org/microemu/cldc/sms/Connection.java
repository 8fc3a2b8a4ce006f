// Stand-in for the phone's SMS radio, not the real one: MicroEmulator opens sms://NUMBER through this
// class when it stands first on the classpath. It keeps the number, refuses one that is not digits
// (an optional leading +), and send prints "SMS to NUMBER: TEXT" instead of sending.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

  private String number;

  public javax.microedition.io.Connection open(String name) throws IOException {
    number = name.substring("sms://".length());
    if (!number.matches("\\+?[0-9]+")) {
      throw new IOException("not a telephone number: " + number);
    }
    return this;
  }

  public Message newMessage(String type) {
    return new Text();
  }

  public Message newMessage(String type, String address) {
    return new Text();
  }

  public void send(Message message) {
    System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
  }

  public int numberOfSegments(Message message) {
    return 1;
  }

  public Message receive() throws IOException {
    throw new IOException("receiving is not supported");
  }

  public void setMessageListener(MessageListener listener) {
  }

  public void close() {
  }

  private static class Text implements TextMessage {

    private String text;

    public String getPayloadText() {
      return text;
    }

    public void setPayloadText(String text) {
      this.text = text;
    }

    public String getAddress() {
      return null;
    }

    public void setAddress(String address) {
    }

    public Date getTimestamp() {
      return null;
    }
  }
}
