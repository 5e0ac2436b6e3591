/*
 * Sets white and the given font before each draw, so callers need not; the two measures read
 * Layout.getFont, which is null until Layout.initFonts runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text drawing, in white, and the measures of Layout's font.
 */
public final class Font {
    public static void drawString(Graphics g, javax.microedition.lcdui.Font font, String text, int x, int y, int anchor) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    public static int charWidth(char c) {
        return Layout.getFont().charWidth(c);
    }

    public static int getHeight() {
        return Layout.getFont().getHeight();
    }
}
