/*
 * Opens two pages of 资讯中心's 提示与对话 menu in one shared session. One page asks before it sends an
 * SMS; the other hands a URL to the device. Methods run in name order because the URL case makes
 * the app exit, so it must come last.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.app.ui.Message;

import stub.SmsStandIn;
import unnamed.BaseUI;
import unnamed.StartupCanvas;

/** A page that sends an SMS, and one that hands a URL to the phone (run last: the app exits). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsAndUrlTest {
	private static BaseUI ui;
	private static stub.QuoteServer server;

	@BeforeClass
	public static void connect() throws Exception {
		server = Phone.connect();
		ui = HexinMidlet.GetUI();
	}

	/** Opens row n of 资讯中心's 提示与对话 menu. */
	private static void dialogs(int row) throws Exception {
		Phone.home();
		Phone.choose("资讯中心", 2);
		Phone.select(5);
		Phone.open("提示与对话", Phone.FIRE);
		// '1' + row is an int key code, so row 5 presses '6' and row 6 presses '7'.
		Phone.keys('1' + row);
	}

	@Test
	public void smsIsSentOnlyWhenAccepted() throws Exception {
		dialogs(5);
		Phone.waitUntil("the question", () -> Phone.current() instanceof Form);
		assertEquals("发送短信", Phone.current().getTitle());
		Phone.command("确定");
		Phone.waitUntil("the answer", () -> "系统提示".equals(ui.textPanel.text));
		assertEquals("短信发送成功.", Phone.field(ui.textPanel, "textBuffer").toString());
		// Exactly one message was recorded, and it starts with the number and prefix the page
		// supplies.
		assertEquals(1, SmsStandIn.sent.size());
		assertTrue(SmsStandIn.sent.get(0), SmsStandIn.sent.get(0).startsWith("10669588 DY "));

		Phone.keys(Phone.SOFT_RIGHT);
		// The right soft key leaves the answer and shows the page's own text; the question must
		// not be asked again.
		Phone.waitUntil("the page's own text, not the question again", () -> "短信订阅".equals(ui.textPanel.text));
		assertTrue(Phone.current() == ui);

		// After a reconnect the page asks once more, and cancelling must leave the sent count at
		// one.
		int logins = server.logins.size();
		Phone.setting("重新连接");
		Phone.waitUntil("a new session", () -> server.logins.size() > logins);
		dialogs(5);
		Phone.waitUntil("the question", () -> Phone.current() instanceof Form);
		Phone.command("取消");
		Phone.waitUntil("the page", () -> Phone.current() == ui);
		assertEquals(1, SmsStandIn.sent.size());
	}

	@Test
	public void urlIsHandedToThePhoneAndTheAppExits() throws Exception {
		// The listener and the waiting loop may run on different threads, so a concurrent list
		// holds the texts.
		List<String> handed = new CopyOnWriteArrayList<>();
		// The emulator reports the platform request as a Message, so the handed URL is caught as
		// that message's text.
		Message.addListener((level, title, text, e) -> handed.add(text));
		dialogs(6);
		Phone.waitUntil("the exit splash", () -> Phone.current() instanceof StartupCanvas
				&& ((StartupCanvas) Phone.current()).exitRequested);
		Phone.waitUntil("the URL handed over", () -> handed.contains(
				"MIDlet requests that the device handle the following URL: http://127.0.0.1:9580/"));
	}
}
