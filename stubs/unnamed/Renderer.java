/*
 * Commands are only recorded, and capturesDigits is always false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's menu screens, which are not part of this source: one screen with the
 * banner and a line that says how to start.
 */
public final class Renderer {
    // 1 is the menu screen; the canvas treats modes 0 and 150 apart
    public static int mode = 1;
    public static int lastCommand;

    public static void handleCommand(int command) {
        lastCommand = command;
    }

    public static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (GameCanvas.bannerImage != null) {
            g.drawImage(GameCanvas.bannerImage, GameCanvas.centerX, 10, 17);
        }
        Font.drawString(g, Layout.getFont(), "5: start", GameCanvas.centerX, GameCanvas.screenHeight >> 1, 17);
    }

    public static boolean capturesDigits() {
        return false;
    }

    public static void reset() {
    }
}
