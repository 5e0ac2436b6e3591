/*
 * Keeps the settings in public static fields read across the game and saves them as one record of
 * five ints followed by five booleans. load reads them back in exactly that order, so a field
 * added or moved must change both methods alike, since the record holds no names. Any error in
 * either method is swallowed, leaving the fields with their defaults or with what was read so far.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's settings, kept as one record in the record store "config".
 */
public final class GameConfig {
    public static int frameTime = 50;
    // A longer gap between frames makes the session resync
    public static int maxFrameTime = 500;
    public static int bottomInset = 0;
    // Soft-key codes; the canvas matches either sign
    public static int leftSoftKey = 6;
    public static int rightSoftKey = 7;
    public static boolean autoCommands;
    public static boolean ignoreVisibility;
    public static boolean clearOnRelease;
    public static boolean swapSoftKeys;
    public static boolean keepMenu;

    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("config", true);
            // A fresh store has no records, so the defaults stay; otherwise record 1, the one
            // store adds to an empty store, holds the data.
            if (store.getNumRecords() > 0) {
                // A record shorter than ten fields ends in an exception part way, keeping the
                // fields read before it.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                frameTime = in.readInt();
                maxFrameTime = in.readInt();
                bottomInset = in.readInt();
                leftSoftKey = in.readInt();
                rightSoftKey = in.readInt();
                autoCommands = in.readBoolean();
                ignoreVisibility = in.readBoolean();
                clearOnRelease = in.readBoolean();
                swapSoftKeys = in.readBoolean();
                keepMenu = in.readBoolean();
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    public static void store() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(frameTime);
            out.writeInt(maxFrameTime);
            out.writeInt(bottomInset);
            out.writeInt(leftSoftKey);
            out.writeInt(rightSoftKey);
            out.writeBoolean(autoCommands);
            out.writeBoolean(ignoreVisibility);
            out.writeBoolean(clearOnRelease);
            out.writeBoolean(swapSoftKeys);
            out.writeBoolean(keepMenu);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("config", true);
            // setRecord overwrites record 1 in place, so repeated saves do not add records.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    // White outline, filled from the left in proportion to progress out of 100
    public static void drawProgressBar(Graphics g, int x, int y, int width, int height, int progress) {
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, width, height);
        // Multiplying before dividing keeps the fill exact in whole pixels: width 220 at progress
        // 25 fills 5500 / 100 = 55.
        g.fillRect(x, y, width * progress / 100, height);
    }
}
