/*
 * Runs the game on a full-screen MIDP canvas. A single worker thread, started by startThread, runs
 * timed frames while gameState is 1: it calls Session.update and sleeps out the rest of the
 * configured frame time. The platform's key callbacks fold input into three static bit masks that
 * other code reads and clears: one for edges pressed, one for keys held and one for edges
 * released. paint draws one screen chosen by gameState: in-game drawing through Hud or Renderer
 * (optionally via an offscreen buffer), a message overlay or a splash with a progress bar, with a
 * landscape rotate warning taking priority over all of them. Visibility and size changes pause and
 * resume the loop through hideNotify, showNotify and handleHide.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // Thread, pause, and viewport bookkeeping
    private static volatile Thread thread = null;
    public static boolean paused = false;
    public static boolean hideRequested = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int bottomY;
    public static int centerX;
    /**
     * Bit layout shared by keyPressMask, keyStateMask and keyReleaseMask: 1 up, 2 down, 4 left, 8
     * right, 16 fire, bits 5 to 14 keys 0 to 9, bit 15 pound, bit 16 star. In the press mask only,
     * bit 17 is a double fire press and bits 18 and 19 are the soft keys. The press and release
     * masks collect edges until cleared, and the state mask holds the keys currently down.
     */
    public static int keyPressMask;
    public static int keyStateMask;
    public static int keyReleaseMask;
    /**
     * Time in ms at the end of the last frame. It is moved forward by any sleep, so the next delta
     * counts only the time spent since waking.
     */
    public static long lastFrameTime;
    public static int gameState = 0; // 1 = in game, 2 = splash with progress bar, 7 = message overlay
    public static Command leftCommand;
    public static Command rightCommand;
    private static long lastKeyTime;   // timestamp used to detect a double press of the fire key
    public static GameCanvas instance;

    // Text metrics / fonts
    public static int digitWidth;
    public static int rowHeight;
    public static int lineOffset;

    // Resource lifecycle and buffers
    public static boolean cleanedUp;
    public static Image cachedImage;
    public static Image bannerImage;
    public static boolean useSquareBuffer = false;
    public static boolean useSmallBuffer = false;
    public static Image backBuffer;
    public static Graphics backGraphics;
    public Graphics savedGraphics;

    // State to return to after the message overlay, and the split warning text
    public static int previousState;
    private String[] messageLines;

    // Rotate-to-landscape warning
    public static boolean rotateWarning = false;

    /**
     * Incremented on each paint and reset once it passes 100, so it stays within 0 to 100.
     */
    public static int frameCounter;

    // Key remapping table (flat array of pairs), or null
    public static int[] keyMap;

    /**
     * The buffer flags must be set before construction, because the offscreen buffers are created
     * only here.
     */
    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        if (useSquareBuffer) {
            int w;
            int h;
            // Portrait-shaped buffer: the shorter side becomes the width
            if (screenWidth > screenHeight) {
                // A 320x240 screen thus gets a 240x320 buffer.
                w = screenHeight;
                h = screenWidth;
            } else {
                w = screenWidth;
                h = screenHeight;
            }
            backBuffer = Image.createImage(w, h);
            backGraphics = backBuffer.getGraphics();
        }
        if (useSmallBuffer) {
            // Offscreen 128x149 frame, later scaled to 128x116 on the visible graphics
            backBuffer = Image.createImage(128, 149);
            backGraphics = backBuffer.getGraphics();
            Image.createImage(128, 116);
        }
        rotateWarning = false;
    }

    /**
     * Excludes GameConfig.bottomInset pixels at the bottom. paint passes this value to resize, so
     * from the next paint on screenHeight leaves the inset out.
     */
    public final int getHeight() {
        return super.getHeight() - GameConfig.bottomInset;
    }

    /**
     * Loops only if the game is already in state 1 when the thread starts; otherwise the thread
     * ends at once. It keeps running while the static thread field still refers to this thread,
     * and any exception ends it silently.
     */
    public final void run() {
        if (gameState == 1) {
            Thread currentThread = Thread.currentThread();
            try {
                while (currentThread == thread) {
                    // These commands and Session.tick run on every pass, even while paused,
                    // because only throttleFrame is gated by paused.
                    if (GameConfig.autoCommands && Session.active) {
                        Renderer.handleCommand(6);
                        Renderer.handleCommand(97);
                        Session.tick();
                    }
                    if (hideRequested) {
                        handleHide();
                    }
                    // While paused, no frame is updated and the loop does not sleep.
                    if (!paused) {
                        throttleFrame();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // Runs one frame and sleeps out the rest of the frame period
    private static void throttleFrame() {
        if (gameState == 1) {
            Session.update();
        }
        long now = System.currentTimeMillis();
        // Clamped at zero so a clock that steps backwards gives no negative delta; a delta above
        // maxFrameTime makes the session resync.
        int delta = Math.max(0, (int) (now - lastFrameTime));
        lastFrameTime = now;
        if (delta > GameConfig.maxFrameTime) {
            Session.resync();
        }
        if (gameState == 1) {
            // Sleeps out the rest of the frame period. With a 50 ms frame time and 20 ms of work,
            // it sleeps 30 ms and moves lastFrameTime forward by 30, so the sleep is not counted
            // in the next delta.
            int sleepTime = GameConfig.frameTime - delta;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                    lastFrameTime += sleepTime;
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    // Handles the canvas having been hidden; may switch to the message overlay
    private static void handleHide() {
        // The flag is cleared first so that one hide is handled once, and input is dropped so keys
        // held across the hide don't stay set.
        hideRequested = false;
        clearInput();
        // Outside the overlay the game logic is suspended and the config stored. An active in-game
        // session only resyncs; otherwise a pending Menu.message switches to state 7, saving the
        // current state so keyPressed can restore it.
        if (gameState != 7) {
            GameLogic.suspend();
            GameConfig.store();
            if (gameState == 1 && Session.active) {
                Session.resync();
                return;
            }
            if (Menu.message != null) {
                clearInput();
                previousState = gameState;
                gameState = 7;
            }
        }
    }

    public static void startThread() {
        // Starts at most one worker thread, because a call while the field is set does nothing.
        if (thread == null) {
            paused = false;
            thread = new Thread(instance);
            thread.start();
        }
    }

    /**
     * Clears the screen to black and draws Menu.message with anchor 17 (HCENTER|TOP). Multi-line
     * text starts higher by rowHeight + 2 for each extra line: with rowHeight 10 and three lines
     * on a 240-high screen, the first line starts at 120 + 2 - 24 = 98.
     */
    private static void drawMessage(Graphics g) {
        int width = screenWidth;
        int height = screenHeight;
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        int midY = height >> 1;
        int lineCount;
        if ((lineCount = Menu.lineCount(Menu.message)) > 1) {
            Menu.drawLines(g, Menu.message, width >> 1, midY + 2 - (rowHeight + 2) * (lineCount - 1), Layout.getFont(), 2, 0, lineCount, 17);
        } else {
            Font.drawString(g, Layout.getFont(), Menu.message, width >> 1, midY, 17);
        }
    }

    /**
     * Splits str at each delim and keeps empty pieces. For "ab\ncd" split at "\n" it finds the
     * newline at 2, adds "ab", then takes the tail from 3, giving {"ab", "cd"}. A trailing
     * delimiter yields an empty last piece, and a string without one comes back whole. The tail
     * offset startIdx + 1 - delimLength equals startIdx for the one-character delimiter paint
     * uses.
     */
    static String[] split(String str, String delim) {
        String[] parts;
        int delimLength = delim.length();
        int pos = str.indexOf(delim);
        int startIdx = 0;
        Vector<String> vec = new Vector<>();
        while (pos < str.length() && pos != -1) {
            vec.addElement(str.substring(startIdx, pos));
            startIdx = pos + delimLength;
            pos = str.indexOf(delim, pos + delimLength);
        }
        vec.addElement(str.substring(startIdx + 1 - delimLength));
        parts = new String[vec.size()];
        for (int k = 0; k < vec.size(); k++) {
            parts[k] = vec.elementAt(k);
        }
        return parts;
    }

    /**
     * Re-reads the size through resize on every repaint, which can also raise or clear the rotate
     * warning and pause or resume. It then draws one screen; an unknown gameState draws nothing,
     * and any exception drops the rest of that frame.
     */
    public final void paint(Graphics g) {
        resize(getWidth(), getHeight());
        frameCounter++;
        if (frameCounter > 100) {
            frameCounter = 0;
        }
        try {
            if (rotateWarning) {
                // Text 180 is split once and cached. Both its first two lines are drawn, 20 pixels
                // apart, with anchor 33 (HCENTER|BOTTOM) at the vertical centre, so the text must
                // hold at least two lines.
                if (messageLines == null) {
                    messageLines = split(Menu.getText(180), "\n");
                }
                g.setColor(0);
                g.setClip(0, 0, getWidth(), getHeight());
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(messageLines[0], getWidth() >> 1, getHeight() >> 1, 33);
                g.drawString(messageLines[1], getWidth() >> 1, (getHeight() >> 1) + 20, 33);
            } else if (gameState == 1) {
                g.setClip(0, 0, screenWidth, screenHeight);
                // Except in Renderer mode 150, the frame is drawn into the portrait back buffer
                // and copied to the top-left of the screen at the end. savedGraphics keeps the
                // real target meanwhile.
                if (useSquareBuffer && Renderer.mode != 150) {
                    savedGraphics = g;
                    g = backGraphics;
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                if (Session.active) {
                    Graphics clippedG = g;
                    // With the small buffer, the HUD paints into the 149-row back buffer, which
                    // drawStretched then scales to 128x116 on the real graphics.
                    if (useSmallBuffer) {
                        savedGraphics = g;
                        clippedG = backGraphics;
                        clippedG.setClip(0, 0, screenWidth, 149);
                    }
                    Hud.paint(clippedG);
                    if (useSmallBuffer) {
                        drawStretched(savedGraphics, backBuffer, 128, 116);
                    }
                } else {
                    Renderer.paint(g);
                }
                if (useSquareBuffer && Renderer.mode != 150) {
                    savedGraphics.drawImage(backBuffer, 0, 0, 20);
                }
            } else if (gameState == 7) {
                drawMessage(g);
            } else if (gameState == 2) {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                Image image;
                if ((image = Assets.getImage(2, 0)) != null) {
                    int imageHeight = image.getHeight();
                    int height = screenHeight;
                    // Shift binds looser than plus, so this is (height + imageHeight) / 2 + 10.
                    // The image is centred at half that value: with height 320 and a 100-pixel
                    // image, barY is 220 and the image centre is at 110. The 10-pixel bar is inset
                    // 10 pixels on each side.
                    int barY = (height + imageHeight >> 1) + 10;
                    g.drawImage(image, centerX, barY / 2, 3);
                    GameConfig.drawProgressBar(g, 10, barY, screenWidth - 20, 10, Hud.progress);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void resume() {
        paused = false;
    }

    /**
     * Called by the platform and also by resize. It only sets the flag and pauses; handleHide does
     * the rest when the worker loop next runs.
     */
    public final void hideNotify() {
        if (GameConfig.ignoreVisibility) {
            return;
        }
        hideRequested = true;
        pause();
    }

    /**
     * Unlike hideNotify, it resumes right here rather than in the loop.
     */
    public final void showNotify() {
        if (GameConfig.ignoreVisibility) {
            return;
        }
        onResumed();
    }

    /**
     * Drops all key bits, so keys held at the moment of pausing are not later seen as still down.
     */
    public static void pause() {
        clearInput();
        paused = true;
    }

    private static void onResumed() {
        paused = false;
        Session.resume();
    }

    /**
     * Ignored under the rotate warning and on the splash. In the overlay, any key but code 999
     * restores the saved state, resumes and repaints at once. Soft keys are checked before the
     * in-game path, so they register in other states and even while paused.
     */
    public final void keyPressed(int keyCode) {
        if (rotateWarning) {
            return;
        }
        if (gameState == 2) {
            return;
        }
        int gameAction = 0;
        if (gameState == 7) {
            if (keyCode == 999) {
                return;
            }
            gameState = previousState;
            onResumed();
            repaint();
            serviceRepaints();
            return;
        }
        if (handleSoftKey(keyCode)) {
            repaint();
        } else if (gameState == 1) {
            if (paused) {
                return;
            }
            try {
                // If getGameAction throws, the action becomes 1 << 17, which matches none of the
                // cases below, so only the keypad mapping can still give a direction.
                gameAction = getGameAction(keyCode);
            } catch (Exception ignored) {
                gameAction = 1 << 17;
            }
            int mappedCode;
            // keyMap holds pairs {from, to, ...}. The scan does not stop at a match and tests
            // later pairs against the code already mapped, so the pairs A to B then B to C turn A
            // into C.
            if (keyMap != null) {
                for (int index = 0; index < keyMap.length; index += 2) {
                    if (keyMap[index] == keyCode) {
                        keyCode = keyMap[index + 1];
                    }
                }
            }
            // Keypad 2, 4, 6, 8 and 5 override the device game action. Any press other than fire
            // pushes lastKeyTime back 650 ms, so two fire presses count as a double press only
            // with nothing pressed between them.
            if ((mappedCode = mapGameAction(keyCode, gameAction)) != FIRE) {
                lastKeyTime = System.currentTimeMillis() - 650L;
            }
            // Outside a session, when the renderer takes digits, digit keys set only their digit
            // bits and no direction or fire bit.
            if (!Session.active && Renderer.capturesDigits() && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                mappedCode = 0;
            }
            switch (mappedCode) {
                case UP:
                    keyPressMask |= 1;
                    keyStateMask |= 1;
                    break;
                case LEFT:
                    keyPressMask |= 4;
                    keyStateMask |= 4;
                    break;
                case RIGHT:
                    keyPressMask |= 8;
                    keyStateMask |= 8;
                    break;
                case DOWN:
                    keyPressMask |= 2;
                    keyStateMask |= 2;
                    break;
                case FIRE: {
                    long now = System.currentTimeMillis();
                    // A fire press within 650 ms of the previous one sets the double-press bit 17.
                    // It then backdates lastKeyTime, so a third quick press starts a new pair
                    // instead of counting again.
                    if (now - lastKeyTime < 650L) {
                        keyPressMask |= 1 << 17;
                        now = System.currentTimeMillis() - 650L;
                    } else {
                        now = System.currentTimeMillis();
                    }
                    lastKeyTime = now;
                    keyPressMask |= 16;
                    keyStateMask |= 16;
                    break;
                }
            }
            // Shift binds looser than plus, so digit d sets bit 5 + d: key 7 sets bit 12. Keys 2,
            // 4, 5, 6 and 8 thus set both a digit bit and a direction or fire bit.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                keyPressMask |= 1 << 5 + (keyCode - KEY_NUM0);
                keyStateMask |= 1 << 5 + (keyCode - KEY_NUM0);
            } else {
                switch (keyCode) {
                    case KEY_STAR:
                        keyPressMask |= 1 << 16;
                        keyStateMask |= 1 << 16;
                        break;
                    case KEY_POUND:
                        keyPressMask |= 1 << 15;
                        keyStateMask |= 1 << 15;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Codes other than these five keep the device's game action.
     */
    private static int mapGameAction(int keyCode, int gameAction) {
        switch (keyCode) {
            case KEY_NUM2:
                gameAction = UP;
                break;
            case KEY_NUM8:
                gameAction = DOWN;
                break;
            case KEY_NUM4:
                gameAction = LEFT;
                break;
            case KEY_NUM6:
                gameAction = RIGHT;
                break;
            case KEY_NUM5:
                gameAction = FIRE;
                break;
        }
        return gameAction;
    }

    /**
     * Runs only in state 1 and has no paused check, so releases during a pause still clear held
     * bits. It sets release bits and clears state bits; the negative constants are complements,
     * for example -2 is ~1 and -65537 is ~(1 << 16).
     */
    public final void keyReleased(int keyCode) {
        if (rotateWarning) {
            return;
        }
        if (gameState == 1) {
            int gameAction = 0;
            try {
                gameAction = getGameAction(keyCode);
            } catch (Exception ignored) {
                gameAction = 1 << 17;
            }
            // The release is mapped as the press was, so it clears the bits that the press set.
            if (keyMap != null) {
                for (int index = 0; index < keyMap.length; index += 2) {
                    if (keyMap[index] == keyCode) {
                        keyCode = keyMap[index + 1];
                    }
                }
            }
            int mappedCode = mapGameAction(keyCode, gameAction);
            if (!Session.active && Renderer.capturesDigits() && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                mappedCode = 0;
            }
            switch (mappedCode) {
                case UP:
                    keyReleaseMask |= 1;
                    keyStateMask &= -2;
                    break;
                case LEFT:
                    keyReleaseMask |= 4;
                    keyStateMask &= -5;
                    break;
                case RIGHT:
                    keyReleaseMask |= 8;
                    keyStateMask &= -9;
                    break;
                case DOWN:
                    keyReleaseMask |= 2;
                    keyStateMask &= -3;
                    break;
                case FIRE:
                    keyReleaseMask |= 16;
                    keyStateMask &= -17;
                    break;
            }
            // Digit releases return here, so clearOnRelease is applied only for other keys.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                keyReleaseMask |= 1 << 5 + (keyCode - KEY_NUM0);
                keyStateMask &= ~(1 << 5 + (keyCode - KEY_NUM0));
                return;
            } else {
                switch (keyCode) {
                    case KEY_STAR:
                        keyReleaseMask |= 1 << 16;
                        keyStateMask &= -65537;
                        break;
                    case KEY_POUND:
                        keyReleaseMask |= 1 << 15;
                        keyStateMask &= -32769;
                }
            }
            if (GameConfig.clearOnRelease) {
                clearPressed();
            }
        }
    }

    // Sets the soft-key bits; returns true if the key was one of the soft keys
    private static boolean handleSoftKey(int keyCode) {
        // A code matches a soft key either as configured or negated. Normally left sets bit 18 and
        // right sets bit 19; swapSoftKeys exchanges them.
        if (keyCode == GameConfig.leftSoftKey || keyCode == -GameConfig.leftSoftKey) {
            if (GameConfig.swapSoftKeys) keyPressMask |= 1 << 19;
            else keyPressMask |= 1 << 18;
            return true;
        }
        if (keyCode == GameConfig.rightSoftKey || keyCode == -GameConfig.rightSoftKey) {
            if (GameConfig.swapSoftKeys) {
                keyPressMask |= 1 << 18;
            } else {
                keyPressMask |= 1 << 19;
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the w by h region of the image that starts at (offsetX, offsetY) at (x, y). It narrows
     * the clip to the overlap of that rectangle with the current clip and shifts the whole image,
     * then restores the clip. With no overlap nothing is drawn and the clip is left unchanged.
     */
    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int w, int h, int offsetX, int offsetY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int right = Math.min(clipX + clipWidth, x + w);
        int bottom = Math.min(clipY + clipHeight, y + h);
        right -= left;
        bottom -= top;
        if (right > 0 && bottom > 0) {
            graphics.setClip(left, top, right, bottom);
            graphics.drawImage(image, x - offsetX, y - offsetY, 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws one frame from a strip of frameCount equal frames, laid top to bottom when vertical is
     * set. The anchor bits 32, 2, 8 and 1 (BOTTOM, VCENTER, RIGHT, HCENTER) shift both the frame
     * box and the image, which is then drawn top-left under a clip limited to the box. For
     * example, a 96-wide strip of 4 frames has 24-wide frames, and frame 2 at x 50 draws the image
     * at x 2, clipped to 50 to 74.
     */
    public static void drawSprite(Image image, int x, int y, int frame, int frameCount, boolean vertical, int anchor, Graphics graphics) {
        int draw_x;
        int draw_y;
        int frameWidth;
        int frameHeight;
        if (vertical) {
            frameWidth = image.getWidth();
            frameHeight = image.getHeight() / frameCount;
            draw_x = x;
            draw_y = y - frame * frameHeight;
        } else {
            frameWidth = image.getWidth() / frameCount;
            frameHeight = image.getHeight();
            draw_x = x - frame * frameWidth;
            draw_y = y;
        }
        if ((anchor & 32) == 32) {
            draw_y -= frameHeight;
            y -= frameHeight;
        } else if ((anchor & 2) == 2) {
            draw_y -= frameHeight >> 1;
            y -= frameHeight >> 1;
        }
        if ((anchor & 8) == 8) {
            draw_x -= frameWidth;
            x -= frameWidth;
        } else if ((anchor & 1) == 1) {
            draw_x -= frameWidth >> 1;
            x -= frameWidth >> 1;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int right = Math.min(clipX + clipWidth, x + frameWidth);
        int bottom = Math.min(clipY + clipHeight, y + frameHeight);
        right -= left;
        bottom -= top;
        if (right > 0 && bottom > 0) {
            graphics.setClip(left, top, right, bottom);
            graphics.drawImage(image, draw_x, draw_y, 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Clears held keys too, and backdates lastKeyTime so the next fire press cannot complete a
     * double press.
     */
    public static void clearInput() {
        lastKeyTime = System.currentTimeMillis() - 650L;
        keyStateMask = 0;
        keyReleaseMask = 0;
        keyPressMask = 0;
    }

    /**
     * Clears only the press and release edges; keys still held stay in keyStateMask.
     */
    public static void clearPressed() {
        keyPressMask = 0;
        keyReleaseMask = 0;
    }

    public static void loadBanner() {
        bannerImage = Assets.getImage(9, 0);
        bannerImage.getHeight();
        Assets.unload(1, 9);
    }

    /**
     * Takes digitWidth from '4' and rowHeight from the font height; lineOffset is one pixel more,
     * and bottomY is one line above the bottom. resize and sizeChanged reuse lineOffset, so until
     * this runs bottomY equals screenHeight.
     */
    public static void loadFonts() {
        Layout.initFonts();
        digitWidth = Font.charWidth('4');
        Font.charWidth(':');
        rowHeight = Font.getHeight();
        lineOffset = rowHeight + 1;
        bottomY = screenHeight - lineOffset;
    }

    /**
     * cleanedUp is set at the end, so later calls do nothing while it stays set. The menu is kept
     * when GameConfig.keepMenu is on, and the sprites are laid out again after the resets.
     */
    public static void releaseResources() {
        if (!cleanedUp) {
            System.gc();
            Sprites.reset();
            Renderer.reset();
            Layout.reset();
            if (!GameConfig.keepMenu) {
                Menu.reset();
            }
            Sprites.relayout();
            cleanedUp = true;
        }
    }

    /**
     * Applies the same orientation rules as resize and also lays the sprites out again.
     */
    public final void sizeChanged(int newWidth, int newHeight) {
        screenWidth = newWidth;
        screenHeight = newHeight;
        bottomY = screenHeight - lineOffset;
        centerX = screenWidth >> 1;
        Sprites.relayout();
        if (Renderer.mode == 150 || Renderer.mode == 0) {
            rotateWarning = false;
        } else if (newWidth > newHeight) {
            rotateWarning = true;
            hideNotify();
        } else {
            Menu.textWidth = screenWidth - 16 - 6 - Layout.margin;
            rotateWarning = false;
            showNotify();
        }
    }

    /**
     * Scales by nearest neighbour in two passes with 16.16 fixed-point steps. Columns go into an
     * intermediate image destWidth wide and srcHeight tall, then rows go onto graphics. Each line
     * is drawn through a one-pixel clip with the image shifted so the chosen source line lands on
     * it, and offsets start at half a step.
     */
    private static void drawStretched(Graphics graphics, Image image, int destWidth, int destHeight) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        Image image2 = Image.createImage(destWidth, srcHeight);
        Graphics g2 = image2.getGraphics();
        int xScale = (srcWidth << 16) / destWidth;
        int xOffset = xScale / 2;
        for (int x = 0; x < destWidth; x++) {
            g2.setClip(x, 0, 1, srcHeight);
            g2.drawImage(image, x - (xOffset >> 16), 0, 20);
            xOffset += xScale;
        }
        // Scaling 149 rows to 116 gives a step of 84179, about 1.28 rows. Destination rows 0, 1
        // and 2 take source rows 0, 1 and 3, so some source rows are skipped.
        int yScale = (srcHeight << 16) / destHeight;
        int yOffset = yScale / 2;
        for (int y = 0; y < destHeight; y++) {
            graphics.setClip(0, y, destWidth, 1);
            graphics.drawImage(image2, 0, y - (yOffset >> 16), 20);
            yOffset += yScale;
        }
        // Leaves the clip set to the scaled area rather than the one in place before.
        graphics.setClip(0, 0, destWidth, destHeight);
    }

    /**
     * Runs on every paint. Renderer modes 150 and 0 never show the warning. Otherwise landscape
     * raises it and calls hideNotify, and portrait recomputes Menu.textWidth and calls showNotify,
     * and so Session.resume, each time.
     */
    private void resize(int newWidth, int newHeight) {
        screenWidth = newWidth;
        screenHeight = newHeight;
        bottomY = screenHeight - lineOffset;
        centerX = screenWidth >> 1;
        if (Renderer.mode == 150 || Renderer.mode == 0) {
            rotateWarning = false;
        } else if (newWidth > newHeight) {
            rotateWarning = true;
            hideNotify();
        } else {
            // On a 240-wide screen with a margin of 4, textWidth is 240 - 16 - 6 - 4 = 214.
            Menu.textWidth = screenWidth - 16 - 6 - Layout.margin;
            rotateWarning = false;
            showNotify();
        }
    }
}
