/*
 * Renders a boxed text panel: a title bar, word-wrapped body text that pages up and down, an
 * optional row of equal-width buttons, and a scroll bar when the text overflows. The constructor
 * and setText both go through layout, which wraps the text into the lines vector and derives the
 * body height, the visible line count and the thumb size. paint, buttonAt and handleKey then work
 * from those derived fields, so any text change must pass through layout to keep them in step. Key
 * presses move topLine a page at a time and shift the thumb to match.
 */
package unnamed;

import components.HexinControl;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListPanel2 extends HexinControl
{
	private String[] buttons;
	public String title;
	private String text;
	private Vector lines;
	private int lineCount;
	private int thumbHeight;
	private int thumbY;
	private int topLine;
	private int width;
	private int visibleLines;
	private boolean scrollable;
	private int height;
	private GradientBar scroll;
	private int closeSize;
	/**
	 * Static, so every new panel overwrites it from the screen width and all panels share the
	 * latest value.
	 */
	public static int margin = 8;

	/**
	 * 用了一些很简单粗糙的算法，算点个数，算高度，算宽度，算Ｂar的位置
	 */
	public ListPanel2(Canvas canvas, int[] bounds, String[] buttons, String title, String text)
	{
		super(canvas, bounds);
		this.buttons = buttons;// 按钮
		this.title = title;// 标题
		this.text = text;// 内容
		lines = new Vector();// 初始化内容vetor

		// For a 240-pixel-wide screen this gives 240 / 19 = 12 pixels, the width of the scroll
		// strip.
		margin = AppConfig.screenWidth / 19;
		layout(bounds, buttons, text);
	}

	private void layout(int[] bounds, String[] buttonLabels, String text)
	{
		// Text wraps inside the panel minus the scroll strip and a 2-pixel gap, e.g. 200 - 12 - 2
		// = 186.
		width = bounds[2] - margin - 2;
		lineCount = BaseUI.wrapText(AppConfig.getBaseFont(), width, text, lines);
		height = (buttonLabels != null ? (bounds[3] - AppConfig.getTitleHeight()) : bounds[3]) - AppConfig.lineHeight;
		visibleLines = height / AppConfig.lineHeight;
		scrollable = false;

		if (visibleLines < lineCount)// 一页放不下那么多内容
		{
			scrollable = true;
			// Integer division happens first: with height 180, 20 lines and 9 visible, the thumb
			// is 180 / 20 * 9 = 81 pixels.
			thumbHeight = height / lineCount * visibleLines;
			thumbY = height / lineCount * topLine;
			int[] rect = new int[] { bounds[0] + bounds[2] - margin, bounds[1] + AppConfig.lineHeight, margin, height };

			scroll = new GradientBar(rect, thumbHeight);
			// The bar's thumb position is absolute, starting just under the title bar.
			scroll.thumbY = (bounds[1] + AppConfig.lineHeight);

		}
		// Every relayout shows the text from its first line.
		topLine = 0;
	}

	public final void paint(Graphics g)
	{
		int y = bounds[1];
		int closeX = 0;
		int closeY = 0;

		g.setColor(AppConfig.colorWhite);
		g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
		g.setFont(AppConfig.getBaseFont());
		g.setColor(AppConfig.colorTitleBlue);
		g.fillRect(bounds[0], bounds[1], bounds[2], AppConfig.lineHeight);
		g.setColor(AppConfig.colorWhite);
		// Anchor 20 is TOP|LEFT in MIDP Graphics.
		g.drawString(title, bounds[0] + 2, bounds[1], 20);
		// On touch screens a small rounded box crossed by an X is drawn at the right end of the
		// title bar.
		if (AppConfig.touchScreen)
		{
			closeSize = AppConfig.getFontLineHeight() - 1;
			closeX = bounds[0] + bounds[2] - closeSize;
			closeY = bounds[1] + 1;

			g.drawRoundRect(closeX, closeY, closeSize - 2, AppConfig.getFontLineHeight() - 3, 4, 4);
			g.drawLine(closeX + 2, closeY + 2, closeX + closeSize - 4, closeY + AppConfig.getFontLineHeight() - 5);
			g.drawLine(closeX + closeSize - 4, closeY + 2, closeX + 2, closeY + AppConfig.getFontLineHeight() - 5);
		}
		/**
		 * 上面是画标题　外加关闭的小图标
		 */

		y += AppConfig.lineHeight;
		g.setColor(AppConfig.colorBlack);
		// Draws at most visibleLines lines starting at topLine, stopping early at the end of the
		// text.
		for (int line = topLine; line < lines.size() && line < topLine + visibleLines; line++)
		{
			g.drawString((String) lines.elementAt(line), bounds[0] + 2, y, 20);
			y += AppConfig.lineHeight;
		}

		/**
		 * 上面是写文字
		 */

		if (buttons != null)
		{
			g.setFont(Font.getFont(0, 0, AppConfig.fontSize));
			g.setColor(AppConfig.theme.buttonFontColor);
			// The button strip starts right under the body, the same position buttonAt tests
			// against.
			int buttonY = bounds[1] + height + AppConfig.lineHeight;
			int buttonCount = buttons.length;
			// Cells are equal width; any remainder pixels at the right keep the strip's background
			// fill.
			int buttonWidth = bounds[2] / buttonCount;
			int buttonHeight = AppConfig.getTitleHeight();
			int buttonX = bounds[0];

			g.fillRect(bounds[0], buttonY, bounds[2], buttonHeight);
			for (int index = 0; index < buttons.length; index++)
			{
				// Null or empty labels leave their cell blank but still take up a width slot.
				if (index >= 0 && !(buttons[index] == null) && buttons[index].length() > 0)
				{
					g.setColor(AppConfig.theme.buttonBoardColor);
					g.fillRoundRect(buttonX, buttonY, buttonWidth, buttonHeight, 4, 4);
					g.setColor(AppConfig.theme.buttonBgColor);
					g.fillRoundRect(buttonX + 1, buttonY + 1, buttonWidth - 2, buttonHeight - 2, 4, 4);
					g.setColor(AppConfig.theme.buttonFontColor);
					// Anchor 17 is TOP|HCENTER, centring each label in its cell and vertically in
					// the strip.
					g.drawString(buttons[index], buttonX + buttonWidth / 2, buttonY
							+ (buttonHeight - AppConfig.fontHeight) / 2, 17);
				}
				buttonX += buttonWidth;
			}
		}

		if (scrollable && scroll != null)
		{
			scroll.paint(g);
		}

	}

	/**
	 * 重新设置text 初始化各个值 并且重新布局
	 */
	public final void setText(String text)
	{
		this.text = text;
		// paint checks scroll for null, and layout only builds a new bar when the new text
		// overflows, so the old bar is dropped first.
		scroll = null;
		thumbHeight = 0;
		thumbY = 0;
		layout(bounds, buttons, this.text);
	}

	/**
	 * 点击位置上的按钮序号, 不在按钮上返回-1
	 */
	public final int buttonAt(int x, int y)
	{
		int buttonY = bounds[1] + height + AppConfig.lineHeight;
		if (buttons == null || y < buttonY || y > buttonY + AppConfig.getTitleHeight() || x < bounds[0]
				|| x >= bounds[0] + bounds[2])
			return -1;
		// With bounds starting at 0, width 241 and three buttons, cells are 80 wide, so x = 170
		// gives 2 and x = 240 would give 3, which min clamps to the last button.
		return Math.min((x - bounds[0]) / (bounds[2] / buttons.length), buttons.length - 1);
	}

	public final boolean handleKey(int key)
	{
		if (key == AppConfig.keyDown)
		{
			// Paging down with 20 lines and 9 visible: topLine goes 0 to 9 (thumb 81), then 18
			// would overshoot, so it is pinned at 11 and the thumb at 180 - 81 = 99, flush with
			// the bottom.
			if (scrollable && topLine + visibleLines < lineCount)
			{
				topLine += visibleLines;
				thumbY = topLine * (height / lineCount);
				if (topLine + visibleLines >= lineCount)
				{
					topLine = lineCount - visibleLines;
					thumbY = height - thumbHeight;
				}
				scroll.thumbY = bounds[1] + AppConfig.lineHeight + thumbY;
			} else
				return false;
		}
		if (key == AppConfig.keyUp)
		{
			if (scrollable || topLine != 0)
			{
				// Paging up clamps at the first line and puts the thumb back at the top.
				topLine -= visibleLines;
				thumbY = topLine * (height / lineCount);
				if (topLine < 0)
				{
					topLine = 0;
					thumbY = 0;
				}
				scroll.thumbY = bounds[1] + AppConfig.lineHeight + thumbY;
			} else
				return false;
		}
		// Only the panel's own rectangle is repainted after a page move.
		canvas.repaint(bounds[0], bounds[1], bounds[2], bounds[3]);

		return false;
	}
}
