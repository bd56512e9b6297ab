package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Stand-in for the phone's SMS service (JSR-120 "sms://"), which MicroEmulator does not provide: registered
 * with MicroEmulator's --impl option, it records each message's number and text (a log line, and the list
 * `sent`) and grants nothing.
 */
public final class SmsStandIn implements ImplementationInitialization, ConnectorDelegate {
	/** The messages sent: "number text". */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name) {
		return new Sms(name.substring("sms://".length()));
	}

	public Connection open(String name, int mode) {
		return open(name);
	}

	public Connection open(String name, int mode, boolean timeouts) {
		return open(name);
	}

	public java.io.DataInputStream openDataInputStream(String name) throws IOException {
		throw new IOException("sms has no stream");
	}

	public java.io.DataOutputStream openDataOutputStream(String name) throws IOException {
		throw new IOException("sms has no stream");
	}

	public java.io.InputStream openInputStream(String name) throws IOException {
		throw new IOException("sms has no stream");
	}

	public java.io.OutputStream openOutputStream(String name) throws IOException {
		throw new IOException("sms has no stream");
	}

	private static final class Sms implements MessageConnection {
		private final String number;

		Sms(String number) {
			this.number = number;
		}

		/**
		 * Ignores the type, always giving a text message, where JSR-120 gives a binary one for
		 * "binary".
		 */
		public Message newMessage(String type) {
			return new Text(number);
		}

		public Message newMessage(String type, String address) {
			return new Text(address);
		}

		/**
		 * Logs the connection URL's number, not the message address JSR-120 sends to.
		 */
		public void send(Message message) {
			String line = number + " " + ((Text) message).text;
			sent.add(line);
			System.out.println("SMS " + line);
		}

		public int numberOfSegments(Message message) {
			return 1;
		}

		public Message receive() throws IOException {
			throw new IOException("the stand-in receives nothing");
		}

		public void setMessageListener(MessageListener listener) {
		}

		public void close() {
		}
	}

	private static final class Text implements TextMessage {
		private String address, text;

		Text(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public java.util.Date getTimestamp() {
			return null;
		}
	}
}
