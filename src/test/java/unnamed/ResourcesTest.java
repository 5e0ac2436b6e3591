/*
 * The game must be running first, since the texts need Layout's font and the settings go through
 * the emulator's in-memory record store; each test leaves the shared settings and textWidth as it
 * found them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The settings' record store, the texts and the images, in the running game.
 */
public class ResourcesTest {

    @Before
    public void setUp() {
        GameCanvasTest.start();
    }

    @Test
    public void settingsSurviveStoreAndLoad() {
        try {
            GameConfig.keepMenu = true;
            GameConfig.store();
            // Cleared before load, so only the stored record can set it again.
            GameConfig.keepMenu = false;
            GameConfig.load();
            assertTrue(GameConfig.keepMenu);
        } finally {
            GameConfig.keepMenu = false;
            // Storing false again keeps the shared record at the default for later tests.
            GameConfig.store();
        }
        GameConfig.load();
        assertFalse(GameConfig.keepMenu);
    }

    @Test
    public void textsBreakAtNewlinesAndToTheWidth() {
        int textWidth = Menu.textWidth;
        try {
            Menu.textWidth = 0;
            // With wrapping off, the final line break still adds an empty third line.
            assertEquals(3, Menu.lineCount("one\ntwo three four\n"));
            Menu.textWidth = Layout.getFont().stringWidth("two three");
            // At exactly the width of "two three" those words fit together and "four" moves to a
            // fourth line.
            assertEquals(4, Menu.lineCount("one\ntwo three four\n"));
            Menu.textWidth = textWidth;
            assertEquals(2, Menu.lineCount(Menu.getText(180)));
        } finally {
            Menu.textWidth = textWidth;
        }
    }

    @Test
    public void imagesLoadOnceUntilUnloaded() {
        Image logo = Assets.getImage(2, 0);
        assertSame(logo, Assets.getImage(2, 0));
        // A missing image gives null and is not cached.
        assertNull(Assets.getImage(2, 99));
        Assets.unload(2, 2);
        assertNotSame(logo, Assets.getImage(2, 0));
    }
}
