/*
 * paint overwrites the whole screen, so nothing drawn before it shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's HUD, which is not part of this source: the frame count and the held keys.
 */
public final class Hud {
    // 0 to 100, the splash's progress bar
    public static int progress;

    public static void paint(Graphics g) {
        g.setColor(0x204080);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Font.drawString(g, Layout.getFont(), "frames " + Session.frames, 4, 4, 20);
        Font.drawString(g, Layout.getFont(), "keys " + Integer.toBinaryString(GameCanvas.keyStateMask), 4, 4 + GameCanvas.lineOffset, 20);
    }
}
