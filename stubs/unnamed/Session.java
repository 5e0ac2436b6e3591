/*
 * update also clears the pressed bits; tick, resync and resume do nothing.
 */
package unnamed;

/**
 * Stand-in for the game's play session, which is not part of this source: fire starts a session,
 * the right soft key ends it, and each frame is counted and repainted.
 */
public final class Session {
    public static boolean active;
    public static int frames;

    public static void update() {
        if (!active && (GameCanvas.keyPressMask & 16) != 0) {
            active = true;
        } else if (active && (GameCanvas.keyPressMask & 1 << 19) != 0) {
            active = false;
        }
        frames++;
        GameCanvas.clearPressed();
        // The loop never repaints by itself
        GameCanvas.instance.repaint();
    }

    public static void tick() {
    }

    public static void resync() {
    }

    public static void resume() {
    }
}
