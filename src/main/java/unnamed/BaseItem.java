/*
 * Base for drawable legend items: it holds the selection flag and highlight color, and its draw
 * and setter methods do nothing until a subclass overrides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Description: 图例项</p>
 */
public class BaseItem {
	/**
	 * 是否选中
	 */
	public boolean selected=false;
	/**
	 * 选中颜色
	 */
	public int highlightColor= 0xffffff;

	public void draw(Graphics g,int x,int y,int c){

	}
        public void setText(String s){

	}
        public void setHint(String h){

	}
	public void setWidth(int width){

	}
	public void setHeight(int height){

	}
}
