package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs the game under MicroEmulator's headless launcher.
 */
public class GameCanvasTest {

    // Starts the game once, as MicroEmulator does
    static void start() {
        if (GameCanvas.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameMIDlet"});
        }
    }

    @Test
    public void startShowsTheGameAndRunsTheLoop() throws Exception {
        start();
        assertTrue(GameCanvas.bannerImage != null);
        assertEquals(1, GameCanvas.gameState);
        int frames = Session.frames;
        Thread.sleep(300);
        assertTrue(Session.frames > frames);
        // Auto-commands send 6 and 97 to the renderer in a session
        Session.active = true;
        GameConfig.autoCommands = true;
        try {
            Thread.sleep(100);
            assertEquals(97, Renderer.lastCommand);
        } finally {
            GameConfig.autoCommands = false;
            Session.active = false;
        }
    }
}
