// Stand-in "sms://" protocol for MicroEmulator's Connector: instead of a network, sent
// text messages are recorded as "<number>\t<text>" lines in the file named by the
// system property sms.outbox (or printed to System.out when it is unset).
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

	private static final String PREFIX = "sms://";
	private static final Object OUTBOX_LOCK = new Object();

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		String number = name.substring(PREFIX.length());
		if (!isPhoneNumber(number)) {
			throw new IOException("invalid address: " + number);
		}
		return new SmsConnection(number);
	}

	private static boolean isPhoneNumber(String s) {
		int start = s.startsWith("+") ? 1 : 0;
		int digits = s.length() - start;
		if (digits < 3 || digits > 15) {
			return false;
		}
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	private static void record(String line) throws IOException {
		String outbox = System.getProperty("sms.outbox");
		if (outbox == null) {
			System.out.println(line);
			return;
		}
		synchronized (OUTBOX_LOCK) {
			Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
			try {
				w.write(line);
				w.write('\n');
			} finally {
				w.close();
			}
		}
	}

	private static final class SmsConnection implements MessageConnection {
		private final String number;
		private boolean closed;

		SmsConnection(String number) {
			this.number = number;
		}

		public Message newMessage(String type) {
			if (!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("unsupported message type: " + type);
			}
			return new Text();
		}

		public synchronized void send(Message msg) throws IOException {
			if (closed) {
				throw new IOException("connection closed");
			}
			// Line breaks become backslash-n so each message fills one outbox line, unlike a real
			// JSR-120 send.
			String text = ((Text) msg).getPayloadText().replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
			record(number + "\t" + text);
		}

		public synchronized void close() {
			closed = true;
		}
	}

	private static final class Text implements TextMessage {
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
