/*
 * A text label drawn at a given point, in highlightColor when selected and otherwise in the
 * caller's color. The hint, width and height setters do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends BaseItem
{
	public String text = "";

	public final void draw(Graphics g, int x, int y, int color)
	{
		if (selected)
		{
			g.setColor(highlightColor);
		}
		else
		{
			g.setColor(color);
		}
		g.drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final void setHint(String hint)
	{
	}

	public final void setWidth(int width)
	{
	}

	public final void setHeight(int height)
	{
	}
}
