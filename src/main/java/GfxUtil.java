import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading and the fills that plain Graphics lacks.
 */
public class GfxUtil {
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills a bar in color, with its top bevel rows in a lighter shade.
     */
    public static void drawGauge(Graphics g, int color, int x, int y, int w, int h, int bevel) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(color | 0x808080);
        g.fillRect(x, y, w, bevel);
    }

    /**
     * Fills a rectangle with an ARGB colour, blended over what is drawn, inside the current clip.
     */
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        if ((argb >>> 24) == 0 || w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int index = 0; index < pixels.length; index++) {
            pixels[index] = argb;
        }
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }
}
