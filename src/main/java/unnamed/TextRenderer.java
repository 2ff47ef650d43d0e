package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text of one frame, in a MIDP font. Strings drawn between begin and end are placed at once and
 * queued; end paints them over everything else drawn in between.
 *
 * <p>The position is the origin of a box (setArea) that the Graphics anchors are taken in: 0 left,
 * HCENTER centred across the box, RIGHT right-aligned at its right edge and BOTTOM at its bottom.
 * Margins keep anchored text that many pixels off the box's edges.</p>
 */
public final class TextRenderer {

    /** Queued text: {String, Font, int[] {x, y, color, framed}} each. */
    private static Vector queue = new Vector();
    private static int areaWidth = 176;
    private static int areaHeight = 208;
    private static int x;
    private static int y;
    private static int anchor;
    private static int color;
    private static int style;
    private static int marginX;
    private static int marginY;
    /** Menu text is bold. */
    private static boolean menuMode;
    /** Soft-key labels are in the small font. */
    private static boolean softKeyMode;

    /** Start a frame's text; nothing queued before is painted. */
    public static synchronized void begin(Graphics g) {
        queue.removeAllElements();
    }

    /** Paint the queued text on {@code g}, then empty the queue. */
    public static synchronized void end(Graphics g) {
        for (int i = 0; i < queue.size(); i++) {
            Object[] item = (Object[]) queue.elementAt(i);
            String s = (String) item[0];
            Font f = (Font) item[1];
            int[] at = (int[]) item[2];
            g.setFont(f);
            g.setColor(at[2]);
            g.drawString(s, at[0], at[1], Graphics.TOP | Graphics.LEFT);
            if (at[3] != 0) {
                g.drawRect(at[0] - 2, at[1], f.stringWidth(s) + 3, f.getHeight() - 1);
            }
        }
        queue.removeAllElements();
    }

    public static void setArea(int width, int height) {
        areaWidth = width;
        areaHeight = height;
    }

    public static void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    public static void setY(int py) {
        y = py;
    }

    public static void setAnchor(int a) {
        anchor = a;
    }

    public static void setColor(int rgb) {
        color = rgb;
    }

    /** Font style bits (Font.STYLE_BOLD, STYLE_ITALIC, STYLE_UNDERLINED); other bits are left out. */
    public static void setStyle(int s) {
        style = s & (Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED);
    }

    public static void setMargins(int mx, int my) {
        marginX = mx;
        marginY = my;
    }

    public static void setMenuMode(boolean on) {
        menuMode = on;
    }

    public static void setSoftKeyMode(boolean on) {
        softKeyMode = on;
    }

    public static void drawString(String s) {
        drawLabel(s, false);
    }

    /** Draw {@code s} like drawString, with a frame around it when {@code framed}. */
    public static void drawLabel(String s, boolean framed) {
        Font f = getFont();
        int w = f.stringWidth(s);
        int px = x + marginX;
        if ((anchor & Graphics.HCENTER) != 0) {
            px = x + ((areaWidth - w) >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            px = x + areaWidth - marginX - w;
        }
        int py = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            py = y + areaHeight - marginY - f.getHeight();
        }
        queue.addElement(new Object[] {s, f, new int[] {px, py, color, framed ? 1 : 0}});
    }

    public static int getStringWidth(String s) {
        return getFont().stringWidth(s);
    }

    public static int getLineHeight() {
        return getFont().getHeight();
    }

    private static Font getFont() {
        int s = style;
        if (menuMode) s |= Font.STYLE_BOLD;
        int size = Font.SIZE_MEDIUM;
        if (softKeyMode) size = Font.SIZE_SMALL;
        return Font.getFont(Font.FACE_SYSTEM, s, size);
    }
}
