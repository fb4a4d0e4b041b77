import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped once into lines no wider than a width. The text has no spaces to break at, so a
 * line breaks at any character; '/' starts a new line, and words between two '#' marks are drawn
 * in shadowColor, the rest in textColor.
 */
public class TextPanel {
    Font font;
    // Callers set these before drawing; help and banners keep the light defaults on dark boxes.
    int textColor = 0xffffff;
    int shadowColor = 0xe9e93a;
    // 折行后的各行，保留 '#' 标记
    String[] lines;
    // 每行开头是否处于高亮中
    boolean[] highlighted;

    public TextPanel(Font font) {
        this.font = font;
    }

    public TextPanel(String text, Font font, int width, int start) {
        this(font);
        setText(text, width, start);
    }

    /**
     * Wraps text from character start on.
     */
    public void setText(String text, int width, int start) {
        Vector wrapped = new Vector();
        Vector marks = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        boolean highlight = false;
        boolean lineHighlight = false;
        for (int index = start; index < text.length(); index++) {
            char c = text.charAt(index);
            int charWidth = font.charWidth(c);
            if (c == '/' || (c != '#' && lineWidth + charWidth > width && line.length() > 0)) {
                wrapped.addElement(line.toString());
                marks.addElement(new Boolean(lineHighlight));
                line = new StringBuffer();
                lineWidth = 0;
                lineHighlight = highlight;
                if (c == '/') {
                    continue;
                }
            }
            if (c == '#') {
                highlight = !highlight;
            } else {
                lineWidth += charWidth;
            }
            line.append(c);
        }
        wrapped.addElement(line.toString());
        marks.addElement(new Boolean(lineHighlight));
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        highlighted = new boolean[lines.length];
        for (int index = 0; index < lines.length; index++) {
            highlighted[index] = ((Boolean) marks.elementAt(index)).booleanValue();
        }
    }

    public void drawText(Graphics g, int x, int y, int lineHeight, int align) {
        drawText(g, x, y, lineHeight, Integer.MIN_VALUE / 2, Integer.MAX_VALUE, align);
    }

    /**
     * Draws only the lines that lie inside the band from top to top + height. Align 0 starts the
     * lines at x, align 1 centres them on x.
     */
    public void drawText(Graphics g, int x, int y, int lineHeight, int top, int height, int align) {
        g.setFont(font);
        for (int index = 0; index < lines.length; index++) {
            int lineY = y + index * lineHeight;
            if (lineY < top || lineY + lineHeight > top + height) {
                continue;
            }
            String line = lines[index];
            int lineX = x;
            if (align == 1) {
                lineX = x - (font.stringWidth(line) - countMarks(line) * font.charWidth('#')) / 2;
            }
            boolean highlight = highlighted[index];
            int from = 0;
            for (int end = 0; end <= line.length(); end++) {
                if (end == line.length() || line.charAt(end) == '#') {
                    String part = line.substring(from, end);
                    g.setColor(highlight ? shadowColor : textColor);
                    g.drawString(part, lineX, lineY, Graphics.TOP | Graphics.LEFT);
                    lineX += font.stringWidth(part);
                    highlight = !highlight;
                    from = end + 1;
                }
            }
        }
    }

    private int countMarks(String line) {
        int count = 0;
        for (int index = 0; index < line.length(); index++) {
            if (line.charAt(index) == '#') {
                count++;
            }
        }
        return count;
    }
}
