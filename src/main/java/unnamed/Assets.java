/*
 * Caches each Image that loads in a static Hashtable keyed by its resource name, so repeated calls
 * share one object; unload parses each cached name's group back out and removes those in range, so
 * the next getImage reads the file again.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The game's images, each the resource /group_index.png, loaded once and kept until unloaded.
 */
public final class Assets {
    private static final Hashtable images = new Hashtable();

    // Null where there is no such image
    public static Image getImage(int group, int index) {
        // Group 2, index 0 gives "/2_0.png".
        String name = "/" + group + "_" + index + ".png";
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                // A failed load is not cached, so a missing image is tried again and yields null
                // on every call.
                image = Image.createImage(name);
                images.put(name, image);
            } catch (Exception ignored) {
            }
        }
        return image;
    }

    // Drops the kept images of groups first to last
    public static void unload(int first, int last) {
        Enumeration names = images.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            int group = Integer.parseInt(name.substring(1, name.indexOf('_')));
            if (group >= first && group <= last) {
                images.remove(name);
            }
        }
    }
}
