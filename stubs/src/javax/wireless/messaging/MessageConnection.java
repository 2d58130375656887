// Stand-in for JSR-120 javax.wireless.messaging.MessageConnection: what the MIDlet
// needs to send an SMS (implemented by org.microemu.cldc.sms.Connection).
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface MessageConnection extends javax.microedition.io.Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}
