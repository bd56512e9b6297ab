/*
 * Draws one row as a left label, a bar starting padding pixels to the right, and a right text
 * placed after the bar; the four setters fill the texts and the two bar lengths that draw reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorBarItem extends BaseItem {

    public String leftText = "";
    public String rightText = "";
    public int leftWidth = 0;
    public int rightWidth = 0;
    /**
     * Shared by every instance: three font widths plus 4 pixels, computed once when the class
     * loads, so later changes to AppConfig.fontWidth do not move the bar.
     */
    public static int padding = 3 * AppConfig.fontWidth + 4;

    public final void draw(Graphics g, int x, int y, int clipWidth) {
        // A selected row paints a background leftWidth + rightWidth + 1 pixels wide with a filled
        // part of leftWidth on top, then outlines it; the right text starts 2 pixels past the
        // bar's full length.
        if (selected) {
            g.setColor(16756141);
            g.fillRect(x + padding, y + 2, leftWidth + rightWidth + 1, AppConfig.fontHeight - 2);
            g.setColor(16711680);
            g.fillRect(x + padding, y + 2, leftWidth, AppConfig.fontHeight - 2);
            g.drawString(leftText, x, y, 20);
            g.drawString(rightText, x + leftWidth + rightWidth + 2 + padding, y, 20);
            g.setColor(16311524);
            g.drawRect(x + padding, y + 1, leftWidth + rightWidth + 1, AppConfig.fontHeight - 2);
        } else {
            g.setColor(851712);
            g.fillRect(x + padding, y + 2, leftWidth - rightWidth + 1, AppConfig.fontHeight - 2);
            g.drawString(leftText, x, y, 20);
            g.drawString(rightText, x + padding + leftWidth + rightWidth + 2, y, 20);
            g.setColor(12380606);
            g.drawRect(x + padding, y + 1, leftWidth + 1, AppConfig.fontHeight - 2);
        }
    }

    public final void setText(String text) {
        leftText = text;
    }

    public final void setHint(String hint) {
        rightText = hint;
    }

    public final void setWidth(int value) {
        leftWidth = value;
    }

    /**
     * Stores into rightWidth, the second length that draw adds to leftWidth.
     */
    public final void setHeight(int value) {
        rightWidth = value;
    }
}
