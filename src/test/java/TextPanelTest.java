/*
 * Builds TextPanel objects with the booted game's font and checks how they break and draw text, by
 * reading pixels back from off-screen images. A '/' forces a break, and '#' toggles highlighting
 * but takes no width.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wrap rules that story pages, banners, dialogue and help rest on. */
public class TextPanelTest {
    static Font font;

    @BeforeClass
    public static void boot() {
        font = Host.boot().font;
    }

    @Test
    public void slashBreaksAndNoLineIsWiderThanTheWidth() {
        // Wrapping this story by width alone must keep every character, so the lines joined
        // together give back the input.
        String story = new GameStageData().storyLines[0];
        TextPanel panel = new TextPanel(story, font, 260, 0);
        assertTrue(panel.lines.length > 3);
        StringBuffer joined = new StringBuffer();
        for (int index = 0; index < panel.lines.length; index++) {
            // The '#' marks are removed before measuring because they are not drawn.
            String shown = panel.lines[index].replace("#", "");
            assertTrue(font.stringWidth(shown) <= 260);
            joined.append(panel.lines[index]);
        }
        assertEquals("no character is lost", story, joined.toString());

        TextPanel help = new TextPanel("#【 任务 】#/ 豫西矿场炸军车", font, 300, 0);
        assertEquals(2, help.lines.length);
        assertEquals(" 豫西矿场炸军车", help.lines[1]);
    }

    @Test
    public void marksAreNotDrawnAndHighlightsTakeTheShadowColour() {
        TextPanel panel = new TextPanel("#AB#CD", font, 300, 0);
        panel.textColor = 0x0000ff;
        panel.shadowColor = 0xff0000;
        Image page = Image.createImage(300, 40);
        Graphics g = page.getGraphics();
        panel.drawText(g, 0, 0, 20, 0);
        int markless = font.stringWidth("ABCD");
        int[] row = new int[300];
        boolean red = false;
        boolean blue = false;
        int right = 0;
        for (int y = 0; y < 20; y++) {
            page.getRGB(row, 0, 300, 0, y, 300, 1);
            for (int x = 0; x < 300; x++) {
                int rgb = row[x] & 0xffffff;
                // AB, between the marks, is drawn in red shadowColor, and the letters after it in
                // blue textColor.
                red |= rgb == 0xff0000 && x < font.stringWidth("AB");
                blue |= rgb == 0x0000ff && x >= font.stringWidth("A");
                if (rgb != 0xffffff) {
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(red);
        assertTrue(blue);
        assertTrue("the marks take no room", right < markless);

        Image band = Image.createImage(300, 80);
        panel = new TextPanel("A/B/C/D", font, 300, 0);
        panel.textColor = 0;
        // With the two extra arguments 20 and 40, ink appears only in the 20 px rows starting at y
        // 20 and 40; the rows at 0 and 60 stay blank.
        panel.drawText(band.getGraphics(), 0, 0, 20, 20, 40, 0);
        assertFalse(inked(band, 0));
        assertTrue(inked(band, 20));
        assertTrue(inked(band, 40));
        assertFalse(inked(band, 60));
    }

    /**
     * A new mutable image starts white, so any non-white pixel in the 300×20 strip at top means
     * something was drawn.
     */
    static boolean inked(Image image, int top) {
        int[] pixels = new int[300 * 20];
        image.getRGB(pixels, 0, 300, 0, top, 300, 20);
        for (int index = 0; index < pixels.length; index++) {
            if ((pixels[index] & 0xffffff) != 0xffffff) {
                return true;
            }
        }
        return false;
    }
}
