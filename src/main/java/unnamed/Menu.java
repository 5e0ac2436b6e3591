/*
 * getText loads the table on first use, splitting each line at its first '=' into a string id and
 * a text, and keeps it until reset. lines word-wraps a text against textWidth with Layout's font;
 * lineCount and drawLines each rebuild that list, so a caller can count lines first and then draw
 * a window of them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's texts, read once from /texts.txt (one "id=text" a line, "\n" for a line break), and
 * their breaking into lines.
 */
public final class Menu {
    // Shown by the canvas's message overlay; null when there is none
    public static String message;
    /**
     * Wrap width in pixels; 0 or below turns off wrapping between words.
     */
    public static int textWidth;
    private static Hashtable texts;

    public static String getText(int id) {
        // A missing or unreadable file leaves the table empty, and it is not read again until
        // reset, so every id then gives null.
        if (texts == null) {
            texts = new Hashtable();
            try {
                InputStream in = Menu.class.getResourceAsStream("/texts.txt");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    bytes.write(b);
                }
                in.close();
                String[] lines = GameCanvas.split(new String(bytes.toByteArray(), "UTF-8"), "\n");
                for (int i = 0; i < lines.length; i++) {
                    int equals = lines[i].indexOf('=');
                    // A line with no '=' or with '=' first is skipped.
                    if (equals > 0) {
                        texts.put(lines[i].substring(0, equals), unescape(lines[i].substring(equals + 1)));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Ids are stored as text, so 180 is looked up as "180".
        return (String) texts.get(String.valueOf(id));
    }

    private static String unescape(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Backslash-n becomes a line break and every carriage return is dropped, so files with
            // CRLF line ends read the same; any other backslash stays.
            if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                out.append('\n');
                i++;
            } else if (text.charAt(i) != '\r') {
                out.append(text.charAt(i));
            }
        }
        return out.toString();
    }

    // Breaks at '\n' and, where textWidth is above 0, between words to fit textWidth
    private static Vector lines(String text) {
        Vector lines = new Vector();
        javax.microedition.lcdui.Font font = Layout.getFont();
        String[] paragraphs = GameCanvas.split(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = GameCanvas.split(paragraphs[p], " ");
            String line = "";
            for (int w = 0; w < words.length; w++) {
                String joined = line.length() == 0 ? words[w] : line + " " + words[w];
                // The length check puts a word wider than textWidth on a line of its own instead
                // of leaving an empty line; at the width of "two three", "two three four" becomes
                // "two three" and "four".
                if (textWidth > 0 && line.length() > 0 && font.stringWidth(joined) > textWidth) {
                    lines.addElement(line);
                    line = words[w];
                } else {
                    line = joined;
                }
            }
            // Each paragraph ends with one added line, so an empty paragraph still takes an empty
            // line.
            lines.addElement(line);
        }
        return lines;
    }

    public static int lineCount(String text) {
        return lines(text).size();
    }

    // Each line sits the font's height plus spacing below the one before
    public static void drawLines(Graphics g, String text, int x, int y, javax.microedition.lcdui.Font font, int spacing, int first, int count, int anchor) {
        Vector lines = lines(text);
        // Lines past the end are skipped, so count may overrun; with height 14 and spacing 2 the
        // lines sit at y, y + 16, y + 32.
        for (int i = first; i < first + count && i < lines.size(); i++) {
            Font.drawString(g, font, (String) lines.elementAt(i), x, y + (i - first) * (font.getHeight() + spacing), anchor);
        }
    }

    public static void reset() {
        texts = null;
    }
}
