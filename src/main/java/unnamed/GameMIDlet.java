/*
 * On the first startApp, loads settings, builds the canvas and shows it in splash state 2,
 * painting with the bar at 50 after the fonts load and at 100 after the banner; then sets state 1
 * and starts the loop thread. Later startApp calls, after a pause, only resume the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the canvas with the splash while fonts and banner load, then runs the loop.
 */
public final class GameMIDlet extends MIDlet {
    private boolean started;

    protected void startApp() {
        if (started) {
            GameCanvas.resume();
            return;
        }
        started = true;
        // The canvas constructor reads bottomInset through getHeight
        GameConfig.load();
        GameCanvas canvas = new GameCanvas();
        GameCanvas.gameState = 2;
        Display.getDisplay(this).setCurrent(canvas);
        GameCanvas.loadFonts();
        Hud.progress = 50;
        canvas.repaint();
        // serviceRepaints waits for the paint, so the bar is on screen before the next load
        // begins.
        canvas.serviceRepaints();
        GameCanvas.loadBanner();
        Hud.progress = 100;
        canvas.repaint();
        canvas.serviceRepaints();
        // run() only loops when gameState is already 1 as the thread begins
        GameCanvas.gameState = 1;
        GameCanvas.startThread();
    }

    protected void pauseApp() {
        GameCanvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.releaseResources();
    }
}
