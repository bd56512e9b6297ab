/*
 * Legend entry that draws a filled color swatch, then white text 2 pixels to its right; the swatch
 * uses highlightColor when selected and the passed color otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Description: 图例项目</p>
 */
public final class LegendItem
	extends BaseItem {
	/**
	 * 图例文本
	 */
	public String text;
	/**
	 * 色块宽度
	 */
	public int width = 10;
	/**
	 * 色块高度
	 */
	public int height = 8;

	public final void draw(Graphics g, int x, int y, int c) {
		//绘制色块
		if (super.selected) {
			g.setColor(super.highlightColor);
		}
		else {
			g.setColor(c);
		}
		// The swatch is drawn one pixel below the text's top edge.
		g.fillRect(x, y + 1, width, height);
		//绘制文本
		g.setColor(0xffffff);
		g.drawString(text, x + width + 2, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setHint(String hint) {
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}
}
