package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends a text by SMS on its own thread, then tells the listener: smsSent() or smsFailed()
final class SmsSender2 extends Thread {
    private final Lifecycle listener;
    private final String text;
    private final String number;

    private SmsSender2(Lifecycle listener, String text, String number) {
        this.listener = listener;
        this.text = text;
        this.number = number;
    }

    static void sendSms(Lifecycle listener, String text, String number) {
        // Returns at once; the listener is called later, from the new thread.
        new SmsSender2(listener, text, number).start();
    }

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            listener.smsSent();
        } catch (Exception e) {
            Log.log("SmsSender2: " + e);
            listener.smsFailed();
        }
    }
}
