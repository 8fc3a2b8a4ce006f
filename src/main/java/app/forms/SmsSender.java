/*
 * Sends a text message on its own thread from an "address/payload" string given to the
 * constructor. If opening, sending or closing the connection fails, an error alert is shown that
 * stays until dismissed.
 */
package app.forms;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable {

  private String address;

  private String payload;

  /**
   * Splits at the first slash, so "5551234/hello" gives address "5551234" and payload "hello". The
   * thread starts as soon as both fields are set.
   */
  public SmsSender(String addrAndPayload) {
    int ix = addrAndPayload.indexOf("/");
    address = addrAndPayload.substring(0, ix);
    payload = addrAndPayload.substring(ix + 1);
    new Thread(this).start();
  }

  public void run() {
    try {
      MessageConnection conn = (MessageConnection) Connector.open("sms://" + address);
      try {
        TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        msg.setPayloadText(payload);
        conn.send(msg);
      } finally {
        // Closing in finally releases the connection even when the send fails.
        conn.close();
      }
    } catch (Exception e) {
      Alert alert =
        new Alert("Form Failure",
                  "The form submission could not complete due to either a bad SMS telephone number or a problem with the phone or the phone service.",
                  null, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(AppMidlet.midlet).setCurrent(alert);
    }
  }
}
