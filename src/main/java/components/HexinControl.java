/*
 * Abstract control base that keeps its owning Canvas and an {x,y,w,h} bounds array, stored by
 * reference as passed.
 */
package components;

import javax.microedition.lcdui.Canvas;

/**
 * 控件基类
 */
public abstract class HexinControl {
	/**
	 * 所在画布
	 */
	protected Canvas canvas;
	/**
	 * 位置 {x,y,w,h}
	 */
	protected int[] bounds;

	public HexinControl(Canvas canvas, int[] bounds) {
		this.canvas = canvas;
		this.bounds = bounds;
	}
}
