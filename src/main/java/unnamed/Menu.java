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
    public static int textWidth;
    private static Hashtable texts;

    public static String getText(int id) {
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
                String all = new String(bytes.toByteArray(), "UTF-8");
                int start = 0;
                while (start < all.length()) {
                    int end = all.indexOf('\n', start);
                    if (end == -1) {
                        end = all.length();
                    }
                    String line = all.substring(start, end);
                    int equals = line.indexOf('=');
                    if (equals > 0) {
                        texts.put(line.substring(0, equals), unescape(line.substring(equals + 1)));
                    }
                    start = end + 1;
                }
            } catch (Exception ignored) {
            }
        }
        return (String) texts.get(String.valueOf(id));
    }

    private static String unescape(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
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
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            String paragraph = text.substring(start, end == -1 ? text.length() : end);
            String line = "";
            int wordStart = 0;
            while (wordStart <= paragraph.length()) {
                int wordEnd = paragraph.indexOf(' ', wordStart);
                if (wordEnd == -1) {
                    wordEnd = paragraph.length();
                }
                String word = paragraph.substring(wordStart, wordEnd);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (textWidth > 0 && line.length() > 0 && font.stringWidth(joined) > textWidth) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            if (end == -1) {
                return lines;
            }
            start = end + 1;
        }
    }

    public static int lineCount(String text) {
        return lines(text).size();
    }

    // Each line sits the font's height plus spacing below the one before
    public static void drawLines(Graphics g, String text, int x, int y, javax.microedition.lcdui.Font font, int spacing, int first, int count, int anchor) {
        Vector lines = lines(text);
        for (int i = first; i < first + count && i < lines.size(); i++) {
            Font.drawString(g, font, (String) lines.elementAt(i), x, y + (i - first) * (font.getHeight() + spacing), anchor);
        }
    }

    public static void reset() {
        texts = null;
    }
}
