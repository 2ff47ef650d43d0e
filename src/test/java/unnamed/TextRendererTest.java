/*
 * Checks TextRenderer's placement and painting on the emulated phone. Each anchor must put a
 * queued string inside the set area and off its margins. end must then paint the queue onto an
 * Image's Graphics and empty it. Placement is read back from the private queue, since drawString
 * only queues.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TextRendererTest {

    @BeforeClass
    public static void phone() throws Exception {
        // The fonts need the phone; the game's own text would interleave, so it quits.
        Phone.fresh().keyPressed(-7);
        Thread.sleep(200);
    }

    /** Where the text drawn last is placed, top left. */
    private static int[] placed(int anchor) {
        TextRenderer.setAnchor(anchor);
        TextRenderer.drawString("Quit");
        Vector queue = (Vector) Phone.get(TextRenderer.class, "queue");
        // The third element of a queued entry holds x, y, color and the frame flag; only x and y
        // are compared.
        int[] at = (int[]) ((Object[]) queue.lastElement())[2];
        return new int[] {at[0], at[1]};
    }

    @Test
    public void anchorsPlaceTextInTheAreaOffItsMarginsAndEndPaintsIt() {
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        TextRenderer.begin(g);
        TextRenderer.setArea(176, 208);
        TextRenderer.setPosition(10, 20);
        TextRenderer.setMargins(2, 3);
        int w = TextRenderer.getStringWidth("Quit");
        int h = TextRenderer.getLineHeight();
        // Anchor 0 puts the text at x plus the left margin, 10 + 2 = 12.
        assertArrayEquals(new int[] {12, 20}, placed(0));
        assertArrayEquals(new int[] {10 + (176 - w) / 2, 20}, placed(1));
        // RIGHT gives 10 + 176 - 2 - w, which is 184 - w.
        assertArrayEquals(new int[] {184 - w, 20}, placed(8));
        // BOTTOM gives 20 + 208 - 3 - h, which is 225 - h; anchor 40 is BOTTOM with RIGHT, so both
        // offsets apply.
        assertArrayEquals(new int[] {12, 225 - h}, placed(32));
        assertArrayEquals(new int[] {184 - w, 225 - h}, placed(40));

        TextRenderer.begin(g);
        TextRenderer.setColor(0xFF0000);
        placed(0);
        TextRenderer.end(g);
        int[] pixels = new int[w * h];
        // Reads the box where anchor 0 placed the string, at 12, 20, one string wide and one line
        // high.
        image.getRGB(pixels, 0, w, 12, 20, w, h);
        boolean red = false;
        for (int i = 0; i < pixels.length; i++) red |= (pixels[i] & 0xFFFFFF) == 0xFF0000;
        assertTrue(red);
        assertEquals(0, ((Vector) Phone.get(TextRenderer.class, "queue")).size());
    }
}
