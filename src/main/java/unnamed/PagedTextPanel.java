/*
 * A text panel whose drag gestures scroll one line at a time. The direction is reversed when the
 * pointer was last seen in the right margin strip of a text that spans more than one page.
 */
package unnamed;

import app.HexinMidlet;

public final class PagedTextPanel extends TextPanel
{
    public boolean inRightZone = false;

    public PagedTextPanel(int top, int left, int bottom, int right)
    {
        super(top, left, bottom, right);
    }

    public final boolean pointerMoved(int x, int y)
    {
        // The zone is the last marginSize pixels before the right edge, and it applies only when
        // there is more than one page.
        if ((pageCount() > 1) && (x >= m_nRight - AppConfig.marginSize))
        {
            inRightZone = true;
        }
        else
        {
            inRightZone = false;
        }
        return super.pointerMoved(x, y);
    }

    public final void onGesture(int gesture)
    {
        // Gesture 4 scrolls up outside the zone and down inside it, and gesture 8 does the
        // reverse. Any other code only repaints.
        switch (gesture)
        {
            case 4:
                if (inRightZone)
                {
                    scrollLine(false);
                }
                else
                {
                    scrollLine(true);
                }
                break;
            case 8:
                if (inRightZone)
                {
                    scrollLine(true);
                }
                else
                {
                    scrollLine(false);
                }
                break;
        }
        HexinMidlet.GetUI().repaint();
    }
}
