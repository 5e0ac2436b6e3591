/*
 * Boots the MIDlet once under MicroEmulator's headless launcher, then drives the shared GameCanvas
 * directly: keys through keyPressed and keyReleased, visibility through hideNotify and showNotify,
 * rotation through the emulator's size change, and screens by painting into an offscreen image and
 * counting pixels. All game state is static and shared between tests, so setUp notes gameState and
 * tearDown resets every field a test may change; the loop thread is stopped by clearing
 * GameCanvas's private thread field through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the game under MicroEmulator's headless launcher and calls the canvas as the emulator does.
 * Tests that stop the loop, so that no frame clears the key masks or repaints, start it again after.
 */
public class GameCanvasTest {
    private static final int WHITE = 0xFFFFFF;
    /**
     * Set by stopLoop and read by tearDown, which starts a new loop only when a test stopped one.
     */
    private static boolean restartLoop;
    private int gameState;

    // Starts the game once, as MicroEmulator does
    static void start() {
        // The canvas sets instance when built, so only the first test to run in the JVM, from
        // either test class, launches the game.
        if (GameCanvas.instance == null) {
            // The memory record store lasts only as long as the JVM, and the system class loader
            // makes the MIDlet's classes the ones the tests use, so both share the same static
            // fields.
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameMIDlet"});
        }
    }

    private static Field loopThread() throws Exception {
        // thread is private and static in GameCanvas, so reflection reaches it, with null passed
        // as the owner.
        Field field = GameCanvas.class.getDeclaredField("thread");
        field.setAccessible(true);
        return field;
    }

    // The loop ends once the thread field refers to another thread
    private static void stopLoop() throws Exception {
        Thread loop = (Thread) loopThread().get(null);
        // Clearing the field before join lets the loop end at its next check; join then waits out
        // the frame in progress.
        loopThread().set(null, null);
        if (loop != null) {
            restartLoop = true;
            loop.join();
        }
    }

    // Lets the loop handle a hide without the unpausing of startThread
    private static void handleHide() throws Exception {
        // A thread of its own is put in the field first so the loop keeps running until it has
        // handled the hide.
        Thread loop = new Thread(GameCanvas.instance);
        loopThread().set(null, loop);
        loop.start();
        while (GameCanvas.hideRequested) {
            Thread.sleep(5);
        }
        loopThread().set(null, null);
        loop.join();
    }

    // Resizes the emulator's display and tells the canvas, as the emulator's window does
    private static void rotate(int width, int height) {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    private static int[] paintScreen(GameCanvas canvas) {
        // paint is called straight into an offscreen image of the canvas's size, so the check does
        // not wait on the loop or the emulator's screen.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return pixels(image);
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    private static int countInRow(int[] rgb, int width, int y, int from, int to, int color) {
        int count = 0;
        for (int x = from; x < to; x++) {
            if (rgb[y * width + x] == color) {
                count++;
            }
        }
        return count;
    }

    @Before
    public void setUp() {
        start();
        gameState = GameCanvas.gameState;
    }

    @After
    public void tearDown() {
        GameCanvas.keyMap = null;
        GameConfig.clearOnRelease = false;
        GameConfig.swapSoftKeys = false;
        Session.active = false;
        Menu.message = null;
        Renderer.mode = 1;
        GameCanvas.useSmallBuffer = false;
        GameCanvas.gameState = gameState;
        // Key bits are cleared after every field is back so none carry into the next test; the
        // loop restarts last.
        GameCanvas.clearInput();
        if (restartLoop) {
            restartLoop = false;
            GameCanvas.startThread();
        }
    }

    @Test
    public void startShowsTheGameAndRunsTheLoop() throws Exception {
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
            // lastCommand holds only the latest command, so 97 shows the auto-commands reached the
            // renderer.
            assertEquals(97, Renderer.lastCommand);
        } finally {
            GameConfig.autoCommands = false;
        }
    }

    @Test
    public void keysSetAndClearTheirBits() throws Exception {
        stopLoop();
        GameCanvas canvas = GameCanvas.instance;
        int[] keys = {'2', '8', '4', '6', '5'};
        // Bits 1, 2, 4, 8 and 16 go with keys 2, 8, 4, 6 and 5; 16 is the fire bit that
        // Session.update reads.
        int[] bits = {1, 2, 4, 8, 16};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            // + and - bind tighter than <<, so each digit d also sets 1 << (5 + d): '2' gives 1 <<
            // 7 and '5' gives 1 << 10.
            int digit = 1 << 5 + keys[i] - '0';
            assertEquals(bits[i] | digit, GameCanvas.keyPressMask);
            assertEquals(bits[i] | digit, GameCanvas.keyStateMask);
            canvas.keyReleased(keys[i]);
            assertEquals(0, GameCanvas.keyStateMask);
            // Release clears the held bits only; the pressed bits stay until clearPressed, so a
            // tap is not lost between frames.
            assertEquals(bits[i] | digit, GameCanvas.keyPressMask);
            GameCanvas.clearPressed();
        }
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(1, GameCanvas.keyStateMask);
        GameCanvas.clearInput();

        canvas.keyPressed('0');
        canvas.keyPressed('9');
        canvas.keyPressed('#');
        canvas.keyPressed('*');
        // '0' and '9' give 1 << 5 and 1 << 14, the ends of the digit range, and '#' and '*' take 1
        // << 15 and 1 << 16.
        assertEquals(1 << 5 | 1 << 14 | 1 << 15 | 1 << 16, GameCanvas.keyPressMask);
        GameCanvas.clearInput();

        // A second fire within 650 ms is a double; a third is not
        canvas.keyPressed('5');
        assertEquals(0, GameCanvas.keyPressMask & 1 << 17);
        canvas.keyPressed('5');
        assertEquals(1 << 17, GameCanvas.keyPressMask & 1 << 17);
        GameCanvas.clearPressed();
        canvas.keyPressed('5');
        assertEquals(0, GameCanvas.keyPressMask & 1 << 17);
        GameCanvas.clearInput();

        // clearOnRelease clears the pressed bits, but not on a digit's release
        GameConfig.clearOnRelease = true;
        canvas.keyPressed('#');
        canvas.keyReleased('#');
        assertEquals(0, GameCanvas.keyPressMask);
        canvas.keyPressed('1');
        canvas.keyReleased('1');
        assertEquals(1 << 6, GameCanvas.keyPressMask);
        GameCanvas.clearInput();

        // Each pair of the key map turns its first key into its second
        GameCanvas.keyMap = new int[] {'1', '2', '3', '6'};
        canvas.keyPressed('1');
        // '1' pressed as '2' sets bit 1 and the '2' digit bit 1 << 7; '3' as '6' sets 8 and 1 <<
        // 11.
        assertEquals(1 | 1 << 7, GameCanvas.keyPressMask);
        GameCanvas.clearInput();
        canvas.keyPressed('3');
        assertEquals(8 | 1 << 11, GameCanvas.keyPressMask);
        // and its release clears the bits that the press set
        canvas.keyReleased('3');
        assertEquals(0, GameCanvas.keyStateMask);
    }

    @Test
    public void softKeysSetTheirBitsEitherSign() throws Exception {
        stopLoop();
        GameCanvas canvas = GameCanvas.instance;
        canvas.keyPressed(GameConfig.leftSoftKey);
        canvas.keyPressed(-GameConfig.rightSoftKey);
        // leftSoftKey sets 1 << 18 and rightSoftKey 1 << 19, one given positive and one negated.
        assertEquals(1 << 18 | 1 << 19, GameCanvas.keyPressMask);
        GameCanvas.clearPressed();
        GameConfig.swapSoftKeys = true;
        canvas.keyPressed(-GameConfig.leftSoftKey);
        // swapSoftKeys exchanges the two bits, so the left key now sets 1 << 19.
        assertEquals(1 << 19, GameCanvas.keyPressMask);
        GameCanvas.clearPressed();
        canvas.keyPressed(GameConfig.rightSoftKey);
        assertEquals(1 << 18, GameCanvas.keyPressMask);
    }

    @Test
    public void hideStoresSettingsAndOpensTheOverlay() throws Exception {
        stopLoop();
        GameCanvas canvas = GameCanvas.instance;
        // In a session: pause, clear input, store the settings, stay in play
        Session.active = true;
        canvas.keyPressed('2');
        // 499 differs from the default, so reading it back proves it came from the stored record.
        GameConfig.maxFrameTime = 499;
        try {
            canvas.hideNotify();
            assertTrue(GameCanvas.paused);
            assertEquals(0, GameCanvas.keyStateMask);
            // The rest of the hide runs in the loop, so the stored settings and the state are
            // checked only after handleHide.
            handleHide();
            assertEquals(1, GameCanvas.gameState);
            GameConfig.maxFrameTime = 500;
            GameConfig.load();
            assertEquals(499, GameConfig.maxFrameTime);
        } finally {
            GameConfig.maxFrameTime = 500;
            // Storing 500 again keeps 499 out of the shared record for later tests.
            GameConfig.store();
        }
        canvas.showNotify();
        assertFalse(GameCanvas.paused);

        // On the menu with a message: the overlay, dismissed by any key but 999
        Session.active = false;
        Menu.message = "Paused";
        canvas.hideNotify();
        handleHide();
        // Outside a session with a message set, the hide opens the overlay, state 7, and leaves
        // the game paused.
        assertEquals(7, GameCanvas.gameState);
        canvas.keyPressed(999);
        assertEquals(7, GameCanvas.gameState);
        assertTrue(GameCanvas.paused);
        canvas.keyPressed('5');
        assertEquals(1, GameCanvas.gameState);
        assertFalse(GameCanvas.paused);
    }

    @Test
    public void landscapeShowsTheRotateWarning() throws Exception {
        stopLoop();
        GameCanvas canvas = GameCanvas.instance;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        try {
            rotate(height, width);
            assertTrue(GameCanvas.rotateWarning);
            assertTrue(GameCanvas.paused);
            // Two lines in white on black, the first ending at the middle, the second below it
            int[] rgb = paintScreen(canvas);
            // Rows are now height pixels long and the screen is width high, so these rows lie 4
            // above and 16 below its middle.
            assertTrue(countInRow(rgb, height, width / 2 - 4, 0, height, WHITE) > 0);
            assertTrue(countInRow(rgb, height, width / 2 + 16, 0, height, WHITE) > 0);
            assertEquals(0, rgb[0]);
            canvas.keyPressed('5');
            assertEquals(0, GameCanvas.keyPressMask);
        } finally {
            rotate(width, height);
        }
        assertFalse(GameCanvas.rotateWarning);
        assertFalse(GameCanvas.paused);
        assertEquals(width - 22 - Layout.margin, Menu.textWidth);

        Renderer.mode = 0;
        try {
            rotate(height, width);
            assertFalse(GameCanvas.rotateWarning);
        } finally {
            rotate(width, height);
        }
    }

    @Test
    public void drawSpriteAndDrawClippedImageDrawOneFrame() {
        // A strip of four 8x8 frames, each its own colour
        int[] colors = {0x0000FF, 0x00FF00, 0xFF0000, 0xFFFF00};
        Image strip = Image.createImage(32, 8);
        Graphics stripGraphics = strip.getGraphics();
        for (int i = 0; i < 4; i++) {
            stripGraphics.setColor(colors[i]);
            stripGraphics.fillRect(i * 8, 0, 8, 8);
        }
        Image target = Image.createImage(32, 32);
        Graphics g = target.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 32, 32);
        // Frame 2 at 10,10, and frame 1 anchored at its bottom right corner 28,28
        GameCanvas.drawSprite(strip, 10, 10, 2, 4, false, 20, g);
        GameCanvas.drawSprite(strip, 28, 28, 1, 4, false, 40, g);
        int[] rgb = pixels(target);
        assertEquals(8, countInRow(rgb, 32, 10, 0, 32, colors[2]));
        assertEquals(colors[2], rgb[10 * 32 + 10]);
        assertEquals(8, countInRow(rgb, 32, 27, 0, 32, colors[1]));
        assertEquals(colors[1], rgb[27 * 32 + 20]);
        assertEquals(0, rgb[9 * 32 + 10]);

        // Nothing lands outside the caller's clip, which stays as it was
        g.setColor(0);
        g.fillRect(0, 0, 32, 32);
        g.setClip(0, 0, 12, 32);
        // Only columns 10 and 11 of frame 3 fall inside the 12-wide clip, so row 10 holds 2 of its
        // pixels.
        GameCanvas.drawSprite(strip, 10, 10, 3, 4, false, 20, g);
        assertEquals(12, g.getClipWidth());
        // Row 20 gets 4 pixels of frame 2's colour and row 24 none, so the copied area is 4 high.
        GameCanvas.drawClippedImage(g, strip, 4, 20, 4, 4, 16, 0);
        rgb = pixels(target);
        assertEquals(2, countInRow(rgb, 32, 10, 0, 32, colors[3]));
        assertEquals(4, countInRow(rgb, 32, 20, 0, 32, colors[2]));
        assertEquals(0, rgb[24 * 32 + 4]);
        // The clip is still 12 wide, so both calls put back the caller's clip.
        assertEquals(12, g.getClipWidth());
    }

    @Test
    public void paintDrawsSplashOverlayAndGame() throws Exception {
        stopLoop();
        GameCanvas canvas = GameCanvas.instance;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The splash's bar is filled in proportion to Hud.progress
        GameCanvas.gameState = 2;
        Hud.progress = 25;
        int[] rgb = paintScreen(canvas);
        // barY is 10 below the bottom of image 2_0 centred on the height; row barY + 5 crosses the
        // bar.
        int barY = (height + Assets.getImage(2, 0).getHeight() >> 1) + 10;
        // Expects a quarter of width - 20 filled: at width 240, 55 pixels.
        assertEquals((width - 20) / 4, countInRow(rgb, width, barY + 5, 10, width - 11, WHITE));

        // The overlay: one line below the middle, three lines reaching above it
        GameCanvas.gameState = 7;
        Menu.message = "Paused";
        rgb = paintScreen(canvas);
        assertTrue(countInRow(rgb, width, height / 2 + GameCanvas.rowHeight / 2, 0, width, WHITE) > 0);
        assertEquals(0, countInRow(rgb, width, height / 2 - GameCanvas.rowHeight * 3 / 2, 0, width, WHITE));
        Menu.message = "one\ntwo\nthree";
        rgb = paintScreen(canvas);
        assertTrue(countInRow(rgb, width, height / 2 - GameCanvas.rowHeight * 3 / 2, 0, width, WHITE) > 0);
        assertEquals(0, rgb[0]);

        // In game: the HUD in a session, otherwise the renderer's screen
        GameCanvas.gameState = 1;
        Session.active = true;
        int hud = paintScreen(canvas)[0];
        Session.active = false;
        // The stubs' HUD and renderer fill differently, so the top-left pixel tells which one
        // painted.
        assertTrue(hud != paintScreen(canvas)[0]);

        // The small buffer's 149 rows land scaled to 116 rows at the top left
        GameCanvas.useSmallBuffer = true;
        // The constructor reads useSmallBuffer and sets instance, so instance is put back to the
        // canvas that the loop and later tests use.
        GameCanvas small = new GameCanvas();
        GameCanvas.instance = canvas;
        Session.active = true;
        rgb = paintScreen(small);
        // Row 115, the last scaled row, has the HUD colour; row 116 and x 128 of row 0 lie outside
        // it and are white.
        assertEquals(hud, rgb[115 * width]);
        assertEquals(WHITE, rgb[116 * width]);
        assertEquals(WHITE, rgb[128]);
    }
}
