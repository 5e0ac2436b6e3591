/*
 * A single medium plain system font shared by all text; getFont gives null before initFonts and
 * after reset, so text code must run between them.
 */
package unnamed;

/**
 * The game's font and the margin of its text.
 */
public final class Layout {
    public static int margin = 4;
    private static javax.microedition.lcdui.Font font;

    public static void initFonts() {
        font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    }

    public static javax.microedition.lcdui.Font getFont() {
        return font;
    }

    public static void reset() {
        font = null;
    }
}
