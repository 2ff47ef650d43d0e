package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Off-screen image buffer whose content can be scaled in brightness.
 *
 * <p><b>Usage pattern:</b>
 * <pre>{@code
 *   buf.g.drawImage(sourceImage, 0, 0, Graphics.TOP | Graphics.LEFT);
 *   buf.applyBrightness(50);         // 50/256 brightness
 *   gameGraphics.drawImage(buf.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
 * }</pre>
 */
public final class BrightnessBuffer {

    /** The off-screen image. */
    public Image buffer;

    /** Graphics context for {@link #buffer}. */
    public Graphics g;

    /** Pixel scratch array, four times the pixel count. */
    private int[] pixels;

    /** Image width in pixels. */
    private int width;

    /** Image height in pixels. */
    private int height;

    /**
     * Create a brightness buffer of the given pixel size.
     *
     * @param width  pixel width
     * @param height pixel height
     */
    public BrightnessBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.buffer = Image.createImage(width, height);
        this.g = this.buffer.getGraphics();
        // getRGB and drawRGB here read and write only the first width * height entries.
        this.pixels = new int[width * height * 4];
    }

    /**
     * Scale the brightness of {@link #buffer} in place.
     *
     * <p>Each RGB channel is multiplied by {@code brightness} and divided by 256;
     * the result is drawn back without alpha processing.
     *
     * @param brightness brightness level, 256 = unchanged, 0 = black
     */
    public final void applyBrightness(int brightness) {
        int pixelIndex = 0;

        // 1. Read pixels from the image into the scratch buffer
        buffer.getRGB(pixels, 0, width, 0, 0, width, height);

        // 2. Multiply each channel by brightness, shift back
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Extract R, G, B channels from the 0xAARRGGBB int
                int r = pixels[pixelIndex] >> 16 & 255;
                int gr = pixels[pixelIndex] >> 8 & 255;
                int bl = pixels[pixelIndex] & 255;

                // Scale each channel and reconstruct the pixel
                int result = (r * brightness >> 8 << 16)
                           + (gr * brightness >> 8 << 8)
                           +  (bl * brightness >> 8);

                // The alpha bits end up 0. drawRGB with processAlpha false treats the pixels as
                // opaque.
                pixels[pixelIndex] = result;
                pixelIndex++;
            }
        }

        // 3. Write the modified pixels back into the image
        g.drawRGB(pixels, 0, width, 0, 0, width, height, false);
    }
}
