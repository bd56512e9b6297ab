/*
 * Draws one line of colored strings left to right, taken from a buffer of text rows and a matching
 * buffer of color rows. The static showLine picks the row, so every instance shares which row is
 * shown. setContent replaces both buffers, setStringNum sets how many strings of the row are
 * drawn, and getAllWidth measures the same total width that paint steps through.
 */
package unnamed;

import app.FlushContent;
import app.HexinMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * <p>Description: 完成单行内容显示</p>
 */

public final class ContentBar
	implements FlushContent {
	/**
	 * 缓存区显示当前帧
	 */
	public static int showLine = 0;
	/**
	 * 缓存区
	 */
	private String[][] contents = {
		{"", "", "", "", "", "", "", ""},
		{"", "", "", "", "", "", "", ""},
	};
	private int[][] colors = {
		{0, 0,
		0, 0,
		0, 0,
		0, 0},
		{0, 0,
		0, 0,
		0, 0,
		0, 0},
	};
	/**
	 * Number of strings drawn per row; it must not exceed the length of the showLine row of both
	 * buffers, since paint and getAllWidth index up to it.
	 */
	private int stringCount;

	public final void paint(int[] xy,
							Graphics g) {
		int left = 0;
		g.setFont(Font.getFont(0, 0, AppConfig.fontSize));
		Font f = g.getFont();
		for (int i = 0; i < stringCount; i++) {
			g.setColor(colors[showLine][i]);
			// A null entry is stored back as the empty string, so later width sums treat it as
			// zero width.
			if (contents[showLine][i] == null) {
				contents[showLine][i] = "";
			}
			g.drawString(contents[showLine][i], xy[0] + left, xy[1], Graphics.TOP | Graphics.LEFT);;
			// Each string moves the x offset by its width plus a 4-pixel gap; for example, widths
			// 20 and 30 put the second string at x+24 and leave left at 58.
			left += f.stringWidth(contents[showLine][i]) + 4;
		}
		// Resets the clip to the full screen width and UI height after drawing.
		g.setClip(0, 0, AppConfig.screenWidth, HexinMidlet.GetUI().getHeight());
	}

	public final void setContent(String[][] contents,
								 int[][] colors) {
		this.contents = contents;
		this.colors = colors;
	}

	public final int getContentLine() {
		return contents.length;
	}

	public final void setShowline(int line) {
		showLine = line;
	}

	public final int getShowline() {
		return showLine;
	}
	public final void setStringNum(int num){
		stringCount = num;
	}
	public final int getAllWidth(){
		int width = 0;
		Font f = Font.getFont(0,0,AppConfig.fontSize);
		for(int i=0;i<stringCount;i++){
			width += (f.stringWidth(contents[showLine][i]==null?"":contents[showLine][i])+4);
		}
		return width;
	}
}
