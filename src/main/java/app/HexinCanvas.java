/*
 * Abstract Canvas base whose keyPressed does nothing unless a subclass overrides it.
 */
package app;

import javax.microedition.lcdui.Canvas;

/**
 * 程序画布基类
 */
public abstract class HexinCanvas extends Canvas {
	public void keyPressed(int keyCode) {
	}
}
