package app;

import static app.Phone.BACK;
import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.RIGHT;
import static app.Phone.asked;
import static app.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.QuoteServer;
import unnamed.BaseUI;
import unnamed.TechChartCanvas;
import unnamed.UserInfoStore;

/** Code entry, forms and login, the encrypted branch. */
public class EntryFormTest {
	private static QuoteServer server;
	private static TechChartCanvas ui;

	@BeforeClass
	public static void connect() throws Exception {
		server = Phone.connect();
		ui = (TechChartCanvas) HexinMidlet.GetUI();
	}

	/** Types on a phone keypad: a key pressed again within a second steps through its letters, a space
	 * waits that second out. */
	private static void type(String keys) throws Exception {
		for (char c : keys.toCharArray()) {
			if (c == ' ') {
				// A pause over a second commits the current letter, so the same key starts a new
				// one.
				Thread.sleep(1100);
			} else {
				press(c);
			}
		}
	}

	/** Presses # until the input mode is abc (a numeric field left it at 123). */
	private static void lowercase() throws Exception {
		java.lang.reflect.Field mode = BaseUI.class.getDeclaredField("inputMode");
		mode.setAccessible(true);
		// At most three presses; the assertion fails if abc never comes up.
		for (int i = 0; i < 3 && mode.getInt(null) != 1; i++) {
			press('#');
		}
		assertEquals(1, mode.getInt(null));
	}

	private static void trade(int row) throws Exception {
		Phone.home();
		Phone.choose("交易服务", 3);
		// Row 0 is key '1'.
		Phone.keys('1' + row);
		Phone.waitUntil("the form", () -> ui.state == 4 && ui.fieldCount > 0);
		Phone.settle();
	}

	@Test
	public void codeOrInitialsOpenTheStockAndUnknownCodesAreAnswered() throws Exception {
		Phone.home();
		// Three digits only fill the buffer; the sixth completes a code and opens it.
		Phone.keys('6', '0', '0');
		assertEquals("600", BaseUI.inputBuf.toString());
		Phone.keys('0', '3', '6');
		Phone.waitUntil("招商银行's K-line", () -> ui.state == 1 && ui.klineData != null && "招商银行".equals(ui.klineData.ZName));
		assertTrue(asked(server, "hotkey=600036"));

		Phone.home();
		// Five presses of 7 and four of 3, each run ended by a pause, give the initials sent as
		// SF.
		Phone.keys('7', '7', '7', '7', '7');
		Thread.sleep(1100);
		Phone.keys('3', '3', '3', '3');
		Thread.sleep(1100);
		Phone.keys(FIRE);
		Phone.waitUntil("the message", () -> asked(server, "hotkey=SF"));
		Phone.waitUntil("no match", () -> ui.textPanel.text != null && ui.textPanel.text.equals("代码查询"));
		press(Phone.BACK);
		Phone.waitUntil("the main menu", () -> ui.state == 0 && "示例行情".equals(Phone.title()));

		Phone.keys('6', FIRE);
		Phone.settle();
		Phone.keys('6');
		assertEquals("the same digit within a second of OK starts a new code", "6", BaseUI.inputBuf.toString());
		press(Phone.BACK);
	}

	@Test
	public void loginFormLogsInAndRefusesAWrongPassword() throws Exception {
		trade(0);
		lowercase();
		// Spaces split letters that share a key.
		type("33 333 66 6666");
		press(DOWN);
		// A wrong password first, which the server refuses, then the right one.
		type("1234567");
		press(FIRE);
		Phone.waitUntil("the refusal", () -> server.logins.contains("refused demo"));

		trade(0);
		lowercase();
		type("33 333 66 6666");
		press(DOWN);
		type("123456");
		press(FIRE);
		Phone.waitUntil("the login", () -> server.logins.contains("user demo"));

		// Reconnecting logs in again with the passport and keeps the user.
		int logins = server.logins.size();
		Phone.setting("重新连接");
		Phone.waitUntil("a passport login", () -> server.logins.size() > logins);
		Phone.home();
		Phone.choose("交易服务", 3);
		Phone.keys('3');
		Phone.waitUntil("the account of the user who logged in", () -> "资金查询".equals(ui.textPanel.text)
				&& Phone.field(ui.textPanel, "textBuffer").toString().startsWith("demo的"));
	}

	@Test
	public void orderFormUpdatesSubmitsAndKeepsTheAccountEncrypted() throws Exception {
		// Fast pushes until the table's price changes; the slow pace returns before the form
		// opens.
		server.realtimeMillis = 200;
		Phone.home();
		Phone.choose("行情报价", 0);
		Phone.open("沪深A股", '1');
		String close = HexinMidlet.GetMidlet().m_pFile.cellText[1][2];
		Phone.waitUntil("prices that moved", () -> !close.equals(HexinMidlet.GetMidlet().m_pFile.cellText[1][2]));
		server.realtimeMillis = 15000;
		trade(1);
		// The form page is asked under RSA; the order later goes under DES.
		assertTrue(asked(server, "type=10000 page=" + (int) ui.curPage + " target=" + (int) ui.curPage + "  [rsa]"));
		assertEquals(1, ui.fieldIdx);
		// The low byte holds the current choice; RIGHT flips it between 0 and 1.
		int choice = ui.fieldFlags[1] & 0xFF;
		press(RIGHT);
		assertEquals(1 - choice, ui.fieldFlags[1] & 0xFF);
		press(DOWN);
		type("88881");
		press(DOWN);
		type("600036");
		Phone.waitUntil("the stock's name and price", () -> ui.fieldValues[4].startsWith("招商银行"));
		String price = ui.fieldValues[4].substring(ui.fieldValues[4].lastIndexOf(' ') + 1);
		press(DOWN);
		type("1000");
		press(DOWN);
		type("123456");
		press(FIRE);
		Phone.waitUntil("the order placed", () -> "委托下单".equals(ui.textPanel.text) && ui.waitingKey);
		assertTrue(asked(server, "type=50000") && asked(server, "[des]"));
		String placed = Phone.field(ui.textPanel, "textBuffer").toString();
		assertTrue(placed, placed.endsWith("价格" + price + "元"));
		// Saved under hex((100 << 16) + 2) = "640002".
		assertEquals("88881", UserInfoStore.get(Integer.toHexString((100 << 16) + 2)));

		trade(1);
		// Reopening the form fills the saved account back in.
		Phone.waitUntil("the account filled in again", () -> ui.fieldValues[2].equals("资金帐号:\n88881\n"));

	}

	@Test
	public void aRefusedKeyIsDroppedAndTheNextRequestGoesRsa() throws Exception {
		trade(1);
		press(DOWN, DOWN, DOWN);
		// BACK in an empty field leaves the page instead of deleting.
		press(BACK);
		Phone.waitUntil("back one page from an empty field, as the form's soft keys say", () -> ui.state == 0
				&& "交易服务".equals(Phone.title()));
		Phone.keys('4');
		// Asked under the DES key and answered with 密钥错误; the key is dropped, so the next page
		// goes RSA.
		Phone.waitUntil("the page, asked under the key", () -> asked(server, "target=" + (int) ui.curPage + "  [des]"));
		Phone.waitUntil("the page", () -> "密钥错误".equals(ui.textPanel.text) && ui.state == 2);
		press(BACK);
		Phone.keys('3');
		Phone.waitUntil("the next page, RSA again", () -> asked(server, "target=" + (int) ui.curPage + "  [rsa]"));
		Phone.waitUntil("its text", () -> "资金查询".equals(ui.textPanel.text) && ui.state == 2);
	}
}
