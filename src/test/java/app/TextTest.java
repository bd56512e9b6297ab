/*
 * Covers the text pages under 资讯中心: chunked text that pages and asks for more, the dialog, tip and
 * progress pages of 提示与对话, the real-time comment and info-mine boxes over quotes and charts, and a
 * paid page that explains itself before it shows sample data. One server session and the shared UI
 * are used throughout, and each case reaches its page from the home menu.
 */
package app;

import static app.Phone.BACK;
import static app.Phone.FIRE;
import static app.Phone.LEFT;
import static app.Phone.RIGHT;
import static app.Phone.SOFT_RIGHT;
import static app.Phone.asked;
import static app.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.QuoteServer;
import unnamed.BaseUI;

public class TextTest {
	private static QuoteServer server;
	private static BaseUI ui;

	@BeforeClass
	public static void connect() throws Exception {
		server = Phone.connect();
		ui = HexinMidlet.GetUI();
	}

	/** Opens an item of 资讯中心, or of its 提示与对话 menu. */
	private static void info(int icon, int row) throws Exception {
		Phone.home();
		Phone.choose("资讯中心", 2);
		Phone.select(icon);
		// A negative row opens the icon itself. Otherwise the icon leads to 提示与对话, and row n is
		// key '1' + n, so row 0 presses '1'.
		if (row < 0) {
			press(FIRE);
		} else {
			Phone.open("提示与对话", FIRE);
			press('1' + row);
		}
		Phone.settle();
	}

	private static String text() {
		return ui.textPanel.text + ":" + ui.textPanel.pageCount();
	}

	@Test
	public void textPagesPageAndAskForTheNextChunk() throws Exception {
		info(1, -1);
		// The page asks on its own for 1000 more characters from offset 1000. With both chunks it
		// runs past three pages, while textFrom stays 0 and no chunk at 2000 is requested.
		Phone.waitUntil("the second chunk asked for", () -> asked(server, "text_from=1000 text_count=1000"));
		Phone.waitUntil("both chunks on the page", () -> ui.textPanel.pageCount() > 3);
		assertEquals("公司公告", ui.textPanel.text);
		assertEquals(0, ui.textPanel.textFrom);
		assertFalse(asked(server, "text_from=2000"));
		press(Phone.DOWN);
		// One DOWN turns to page 2.
		assertEquals(2, ui.textPanel.currentPage());

		info(0, -1);
		Phone.waitUntil("the news", () -> "财经新闻".equals(ui.textPanel.text));
		// The news text fits on a single page.
		assertEquals(1, ui.textPanel.pageCount());
	}

	@Test
	public void dialogsTipHelpAndProgress() throws Exception {
		info(5, 0);
		// waitingKey is set while the dialog covers the page. The right soft key clears it and
		// shows the page's own text, 系统通知.
		Phone.waitUntil("the dialog page", () -> ui.waitingKey);
		press(SOFT_RIGHT);
		Phone.waitUntil("the page's own text", () -> !ui.waitingKey && "系统通知".equals(ui.textPanel.text));

		Phone.back();
		press('2');
		// Row 2 shows an LCDUI Form titled 确认对话, and 确定 returns to the shared UI on 提示与对话.
		Phone.waitUntil("the LCDUI dialog", () -> Phone.current() instanceof Form);
		assertEquals("确认对话", Phone.current().getTitle());
		Phone.command("确定");
		Phone.waitUntil("the page before", () -> "提示与对话".equals(Phone.title()) && Phone.current() == ui);

		Phone.keys('3');
		// The 8 bit of ui.flags is set while the tip, and later the progress bar, covers the page;
		// BACK or the right soft key clears it.
		Phone.waitUntil("the tip", () -> (ui.flags & 8) != 0);
		Phone.keys(BACK);
		Phone.waitUntil("the tip closed", () -> (ui.flags & 8) == 0);

		Phone.back();
		Phone.keys('4');
		Phone.waitUntil("the progress bar", () -> (ui.flags & 8) != 0);
		Phone.keys(SOFT_RIGHT);
		Phone.waitUntil("the request cancelled", () -> (ui.flags & 8) == 0);

		Phone.home();
		Phone.choose("示例行情", 5);
		// Item 5 of the home menu opens help, which shows as the static helpOpen and a dialog
		// titled 帮助提示.
		assertTrue(BaseUI.helpOpen);
		assertEquals("帮助提示", ui.helpDialog.title);
	}

	@Test
	public void realTimeCommentsAndInfoMines() throws Exception {
		Phone.home();
		Phone.choose("行情报价", 0);
		Phone.open("沪深A股", '1');
		// The 沪深A股 title carries a comment count, which processRealTitle turns into hasGrailInfo.
		// '*' then opens the box at comment 1 of 4, and RIGHT moves to 2 of 4.
		Phone.waitUntil("the comment count read from the title", () -> HexinMidlet.hasGrailInfo);
		press('*');
		Phone.waitUntil("the comment box", () -> HexinMidlet.GetMidlet().isShowGral);
		assertEquals("实时解盘(1/4)", HexinMidlet.GetMidlet().gralInofBox.title);
		press(RIGHT);
		Phone.waitUntil("the next comment", () -> "实时解盘(2/4)".equals(HexinMidlet.GetMidlet().gralInofBox.title));
		press(SOFT_RIGHT);
		assertFalse(HexinMidlet.GetMidlet().isShowGral);

		Phone.home();
		Phone.choose("图形分析", 1);
		press('1');
		Phone.waitUntil("the K-line", () -> ui.state == 1 && ((unnamed.TechChartCanvas) ui).klineData != null);
		Phone.settle();
		// On the K-line, LEFT followed by '*' opens the 信息地雷 box at its first item; the total
		// after the slash is not checked.
		press(LEFT, '*');
		Phone.waitUntil("the info-mine box", () -> HexinMidlet.GetMidlet().isShowLandmine);
		assertTrue(HexinMidlet.GetMidlet().gralInofBox.title.startsWith("信息地雷(1/"));
		press(SOFT_RIGHT);
		Phone.waitUntil("the box closed", () -> !HexinMidlet.GetMidlet().isShowLandmine);
	}

	@Test
	public void unpaidPageExplainsThenShowsSampleData() throws Exception {
		info(2, -1);
		Phone.waitUntil("the explanation", () -> ui.waitingKey && "信息提示".equals(ui.textPanel.text));
		// The explanation sets permissinPageType to 3725. FIRE then asks for sample data titled
		// 专家点评(示例数据), and the right soft key clears receiveExemplarData.
		assertEquals(3725, HexinMidlet.permissinPageType);
		press(FIRE);
		Phone.waitUntil("the sample data", () -> "专家点评(示例数据)".equals(Phone.title()));
		assertTrue(HexinMidlet.receiveExemplarData);
		press(SOFT_RIGHT);
		assertFalse(HexinMidlet.receiveExemplarData);
	}
}
