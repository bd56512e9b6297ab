/*
 * Paints a vertical scroll indicator: a track the full height of bounds and a thumb at thumbY,
 * each filled with a two-colour gradient running across its width. The colours are read from the
 * theme once, in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 渐变提示条
 */
public final class GradientBar {
	/**
	 * 边界
	 */
	private int[] bounds;

	private int thumbHeight;

	private int trackStartColor;

	private int trackEndColor;

	private int thumbStartColor;

	private int thumbEndColor;

	public int thumbY;

	/**
	 * 渐变提示条构造
	 * 
	 * @param bounds
	 * @param thumbHeight
	 */
	public GradientBar(int[] bounds, int thumbHeight) {
		this.bounds = bounds;
		this.thumbHeight = thumbHeight;

		this.trackStartColor = AppConfig.theme.scrollerBgPrimary;
		this.trackEndColor = AppConfig.theme.scrollerBgSecondary;
		this.thumbStartColor = AppConfig.theme.scrollerTbPrimary;
		this.thumbEndColor = AppConfig.theme.scrollerTbSecondary;
	}

	/**
	 * 渐变提示
	 * 
	 * @param g
	 */
	public final void paint(Graphics g) {
		// bounds[0] is x, bounds[1] the top and bounds[3] the height; the width of both parts
		// comes from ListPanel2.margin, not from bounds.
		drawGradient(g, bounds[0], bounds[1], bounds[3], trackStartColor, trackEndColor);
		drawGradient(g, bounds[0], thumbY, thumbHeight, thumbStartColor, thumbEndColor);
	}

	/**
	 * 渐变绘制
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param height
	 * @param c1
	 * @param c2
	 */
	private static void drawGradient(Graphics g, int x, int y, int height, int c1, int c2) {
		// 颜色1的分量
		int c1_r = (c1 & 0xFF0000) >> 16;
		int c1_g = (c1 & 0xFF00) >> 8;
		int c1_b = (c1 & 0xFF);
		// 颜色2的分量
		int c2_r = (c2 & 0xFF0000) >> 16;
		int c2_g = (c2 & 0xFF00) >> 8;
		int c2_b = (c2 & 0xFF);

		// 循环绘制每一列
		int w = ListPanel2.margin;
		for (int i = 0; i < w; i++) {
			// 颜色1所占的百分比
			int s = Math.abs(80 - i * 100 / w);
			// 颜色2所占的百分比
			int s2 = 100 - s;

			g.setColor((c1_r * s + c2_r * s2) / 100, (c1_g * s + c2_g * s2) / 100, (c1_b * s + c2_b * s2) / 100);
			g.drawLine(x + i, y, x + i, y + height);
		}
	}
}
