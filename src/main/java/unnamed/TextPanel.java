/*
 * A scrollable text area that wraps appended text into lines in the system font and pages through
 * them with keys or scroll calls. It paints a title bar, a slider, a page counter and an optional
 * pair of buttons. Text can arrive in chunks: nextChunkQuery sets textCount and builds the request
 * body, and appendText starts a fresh text only while textCount is zero. topLine, linesPerPage and
 * lines are shared by the paging methods and paint, and paint recomputes linesPerPage from the
 * bounds each time.
 */
package unnamed;

import app.HexinMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPanel extends GestureArea
{
	public String text;
	/**
	 * textBuffer holds all appended text. On every append the whole buffer is wrapped into lines
	 * by BaseUI.wrapText.
	 */
	private StringBuffer textBuffer;
	private Vector lines;
	/**
	 * topLine is the index of the first visible line.
	 */
	private int topLine = 0;
	private int linesPerPage = 8;
	public boolean focused;
	public Image arrowImage = null;

	public final void clearTrack()
	{
		textBuffer.toString();
	}

	public TextPanel(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		text = "";
		textBuffer = new StringBuffer();
		topLine = 0;
		lines = new Vector();
		// One row is reserved for the title. For example, a height of 100 with fontHeight 11 gives
		// 99 / 12 - 1 = 7 lines.
		linesPerPage = (m_nBottom - top - 1)
				/ (AppConfig.fontHeight + 1) - 1;
	}

	public final void appendText(String message)
	{
		// A zero textCount means a new text, so the old content, lines and scroll position are
		// dropped first.
		if (textCount == 0)
		{
			textBuffer.delete(0, textBuffer.length());
			if (lines != null)
			{
				lines.removeAllElements();
			}
			topLine = 0;
		}
		textBuffer.append(message);
		Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				AppConfig.fontSize);
		// The wrap width leaves marginSize pixels free on the right, the same strip PagedTextPanel
		// treats as its zone.
		BaseUI.wrapText(bodyFont, m_nRight - m_nLeft - AppConfig.marginSize,
				textBuffer.toString(), lines);
	}

	public final String nextChunkQuery()
	{
		// Once textCount is non-zero, later appendText calls add to the current text instead of
		// replacing it. Each body line ends with CRLF.
		textCount = HexinMidlet.TEXT_COUNT;
		StringBuffer oBodyBuffer = new StringBuffer();
		oBodyBuffer.append("text_from=").append(textFrom).append("\r\n")
			.append("text_count=").append(textCount).append("\r\n");
		return oBodyBuffer.toString();
	}

	public int textCount = 0;
	public int textFrom = 0;

	public final int pageCount()
	{
		// Rounds up, so 17 lines at 7 per page give 3 pages.
		int totalPage = lines.size() % linesPerPage;
		int i = lines.size() / linesPerPage;
		if (totalPage != 0)
		{
			i++;
		}
		return i;
	}

	public final int currentPage()
	{
		// Pages count from 1, so topLine 7 with 7 lines per page is page 2.
		int currentPage = topLine / linesPerPage + 1;
		return currentPage;
	}

	public boolean showOrderButtons = false;

	public void paint(Graphics g)
	{
		String message;
		Font prevFont;
		Font titleFont;
		prevFont = g.getFont();
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				AppConfig.fontSize);
		g.setFont(titleFont);
		int oldColor, rowHeight, x, y, w, h;
		int totalPage, currentPage;
		rowHeight = AppConfig.fontHeight + 1;
		linesPerPage = (m_nBottom - m_nTop - 1) / rowHeight - 1;
		x = m_nLeft;
		y = m_nTop;
		w = m_nRight - m_nLeft;
		h = m_nBottom - m_nTop;
		oldColor = g.getColor();
		g.setColor(oldColor);
		/* 无文本 */
		if (textBuffer.length() == 0)	
		{
			// Restores the caller's font and returns. Nothing at all, not even the title, is drawn
			// for an empty buffer.
			g.setFont(prevFont);
			return;
		}
		totalPage = pageCount();
		currentPage = currentPage();
		// When focused or showing buttons, the panel is white with a blue title strip. Otherwise
		// it clears to black down to the screen height and draws the title through BaseUI.
		if (focused || showOrderButtons)
		{
			g.setColor(0x00ffffff);
			g.fillRect(x, y, w, h);
			g.setColor(0x005c77c4);
			g.fillRect(x, y, w + 6, AppConfig.fontHeight + 2);
			g.setColor(0x00ffffff);
			g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.setColor(0x00000000);
			g.fillRect(x, y, w, AppConfig.screenHeight);
			BaseUI.drawTitle(g, text);
		}

		/* 滚动条 */
		if (totalPage > 1)
		{
			// The slider's position and range are in pixels, one row height per line.
			int scrollTop = rowHeight * topLine;
			int scrollRange = rowHeight * lines.size();
			if (scrollRange > h - (AppConfig.fontHeight + 1))
			{
				// Uses the full height when not connected, and the height minus one title row
				// otherwise.
				FixedPoint.drawSlider(g,
						x,
						y + (AppConfig.fontHeight + 2),
						w,
						(HexinMidlet.isConnected ? (h - (AppConfig.fontHeight + 1))
								: h), scrollTop, scrollRange);
			}
		}

		// The "current/total" counter appears only when the lines exceed one page. Its anchor
		// differs between the two display modes.
		if (text != null && text.length() > 0 && lines.size() > linesPerPage)
		{
			StringBuffer oBuffer = new StringBuffer();
			oBuffer.append(currentPage);
			oBuffer.append("/");
			oBuffer.append(totalPage);			
			g.setColor(0x00ffff00);			
			Font oPrevFont = g.getFont();
			Font oTitleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					AppConfig.fontSize);
			g.setFont(oTitleFont);
			if (focused || showOrderButtons)
			{
				g.drawString(oBuffer.toString(), m_nLeft + w, 
						y + (AppConfig.fontHeight - g.getFont().getHeight() + 1), 
						Graphics.TOP | Graphics.RIGHT);
			}
			else
			{
				g.drawString(oBuffer.toString(), w - 2, y + (AppConfig.fontHeight - g.getFont().getHeight()),
						Graphics.TOP|Graphics.RIGHT);
			}
			g.setFont(oPrevFont);
			g.setColor(oldColor);
		}
		
		if(text.length() != 0)
		{
			// Text rows start one row plus a pixel below the top when there is a title.
			y += rowHeight + 1;
			h -= rowHeight + 1;
		}
		int top = y;
		// Draws from topLine and stops before a row that would cross the bottom of the area.
		for (int i = topLine; i < lines.size(); i++)
		{
			message = (String) lines.elementAt(i);
			g.setColor(0x00ffffff);
			if (focused || showOrderButtons)
			{
				g.setColor(0x00000000);
			}
			else
			{
				g.setColor(0x00ffffff);
			}
			if (message != null && message.length() > 0)
			{				
				g.drawString(message, x, top, Graphics.TOP|Graphics.LEFT);
			}
			top += rowHeight;
			if (top + rowHeight > y + h)
			{
				break;
			}
		}
		if (showOrderButtons)
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					AppConfig.fontSize));
			// The buttons occupy a title-height strip just below the text area, which splits the
			// width evenly between the two labels.
			g.fillRect(x, y + h, w, AppConfig.getTitleHeight());
			g.setColor(AppConfig.theme.buttonFontColor);
			
			y = y + h;
			h = AppConfig.getTitleHeight();
			String[] oButtonTexts = {"订购", "取消"};
			
			int textCount = oButtonTexts.length;
			// 只使用第一行作为订购/取消按钮
			int row = 0;
			int col = textCount;
			int cellW = w / col;
			int cellX = x;
			
			for (int i = 0; i < col; i++)
			{
				int strIdx = i + row * col;
				if (strIdx < 0 || oButtonTexts[strIdx] == null || oButtonTexts[strIdx].length() <= 0)
				{
					cellX += cellW;
					continue;
				}
				g.setColor(AppConfig.theme.buttonBoardColor);
				g.fillRoundRect(cellX, y, cellW, h, 8, 8);
				g.setColor(AppConfig.theme.buttonBgColor);
				g.fillRoundRect(cellX + 1, y + 1, cellW - 2, h - 2, 4, 4);
				g.setColor(AppConfig.theme.buttonFontColor);
				g.drawString(oButtonTexts[strIdx], cellX + cellW / 2, y + (h - AppConfig.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
				
				cellX += cellW;
			}
		}			
		// The arrow is drawn only after configuration and while the UI is in state 1. It is loaded
		// on first use and placed at the lower right, above the title height and one row. If
		// loading fails, the field stays null and loading is retried on the next paint.
		if (AppConfig.initialized && HexinMidlet.GetUI().state == 1)
		{
			if (arrowImage == null)
			{
				try
				{
					arrowImage = Image.createImage(AppConfig.logoPath);
					int arrowWidth = arrowImage.getWidth();
					int arrowHeight = arrowImage.getHeight();
					int arrowY = AppConfig.screenHeight - AppConfig.getTitleHeight()
							- arrowHeight - AppConfig.getRowHeight();
					g.drawImage(arrowImage, AppConfig.screenWidth - arrowWidth, arrowY,
							Graphics.LEFT | Graphics.TOP);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				int arrowWidth = arrowImage.getWidth();
				int arrowHeight = arrowImage.getHeight();
				int arrowY = AppConfig.screenHeight - AppConfig.getTitleHeight() - arrowHeight
						- AppConfig.getRowHeight();
				g.drawImage(arrowImage, AppConfig.screenWidth - arrowWidth, arrowY,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		g.setColor(oldColor);
		g.setFont(prevFont);
	}

	/**
	 * Moves by a whole page. Scrolling down clamps topLine so the last page is full, so 17 lines
	 * at 7 per page stop at topLine 10.
	 */
	public final void scrollPage(boolean up)
	{
		if (up)
		{
			topLine -= linesPerPage;
			if (topLine < 0)
			{
				topLine = 0;
			}
		}
		else
		{
			if (pageCount() > 1)
			{
				topLine += linesPerPage;
				if (topLine > lines.size() - linesPerPage)
				{
					topLine = lines.size() - linesPerPage;
				}
			}
		}
	}

	/**
	 * Applies the same limits as scrollPage, one line at a time.
	 */
	public final void scrollLine(boolean up)
	{
		if (up)
		{
			topLine--;
			if (topLine < 0)
			{
				topLine = 0;
			}
		}
		else
		{
			if (pageCount() > 1)
			{
				topLine++;
				if (topLine > lines.size() - linesPerPage)
				{
					topLine = lines.size() - linesPerPage;
				}
			}
		}
	}

	public boolean keyPressed(int keyCode)
	{
		// Up or menu and down or back page the text, repaint and return true. Cancel or the right
		// soft key resets textFrom to 0 and returns false, as any other key does.
		if (keyCode == AppConfig.keyUp || keyCode == AppConfig.keyMenu)
		{
			scrollPage(true);
		}
		else if (keyCode == AppConfig.keyDown || keyCode == AppConfig.keyBack)
		{
			scrollPage(false);
		}
		else if (keyCode == AppConfig.keyCancel || keyCode == AppConfig.keySoftRight)
		{
			textFrom = 0;
			return false;
		}
		else
		{
			return false;
		}

		repaint();
		return true;
	}

	public final void clearText()
	{
		// Leaves lines and textCount untouched. paint draws nothing while the buffer is empty.
		topLine = 0;
		textBuffer.delete(0, textBuffer.length());
	}
}
