package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** The phone for the tests: MicroEmulator's headless launcher running the game in this JVM. */
final class Phone {

    private static boolean started;

    /** Start the game on a fresh record store, quitting a running one first. */
    static SlotCanvas fresh() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "games.vegas.slot.Slot"});
            return canvas();
        }
        canvas().keyPressed(-7);
        RecordStore.deleteRecordStore("SlotData");
        return restart();
    }

    /** Start the game again, as the host does after a Quit. */
    static SlotCanvas restart() throws Exception {
        // The quit game's timer and sound threads end at their next check of their flags.
        Thread.sleep(200);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return canvas();
    }

    static SlotCanvas canvas() {
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof games.vegas.slot.Slot
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SlotCanvas, 5000);
        // Quit releases the players, so they must be loaded first.
        waitFor(() -> (Integer) get(SoundThread.class, "loadState") == 1, 5000);
        return (SlotCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    /** A field of {@code target}, or a static one when {@code target} is a Class. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError(name);
    }
}
