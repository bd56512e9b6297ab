/*
 * Contract for scrollable content: takes string rows with colors, paints at a position and tracks
 * the shown line.
 */
package app;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条内容
 */
public interface FlushContent {
	void paint(int[] xy, Graphics g);

	void setContent(String[][] contents, int[][] colors);

	int getContentLine();

	void setShowline(int line);

	int getShowline();

	void setStringNum(int num);

	int getAllWidth();
}
