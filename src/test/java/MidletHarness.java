/*
 * Boots the emulator once for each test class, then offers helpers to drive it. startMidlet waits
 * until the canvas reaches the start screen, press sends keys through the emulator's display, and
 * get reads private fields by reflection. get reads a field either on an object or as a static
 * field of a class named by string.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts RainbowStrikerEE in MicroEmulator, as the emulator itself does, and reaches the game's
 * classes through the MIDlet's class loader.
 */
public abstract class MidletHarness {
    static final int START = 1;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static MIDlet midlet;
    static Displayable canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "RainbowStrikerEE"});
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = Display.getDisplay(midlet).getCurrent();
        // Waiting for START means LoadState has finished, so tests never see the loading screen.
        waitFor(() -> get(canvas, "screen").equals(START));
    }

    static void waitFor(Condition condition) throws Exception {
        // The condition is checked before each sleep, so a true condition returns at once. After
        // 101 failed checks and 100 sleeps of 100 ms, the call gives up.
        for (int i = 0; !condition.holds(); i++) {
            if (i == 100) {
                throw new AssertionError("not reached in 10 s");
            }
            Thread.sleep(100);
        }
    }

    /** Presses and releases a key, leaving the game loop time to act on each. */
    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // 300 ms spans several 50 ms game-loop passes, so each edge is handled before the next
        // one.
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(300);
    }

    static Object get(Object target, String name) throws Exception {
        return get(target.getClass(), target, name);
    }

    static Object get(String className, String name) throws Exception {
        // Passing true initialises the class, so its static fields hold their set values when
        // read.
        return get(Class.forName(className, true, midlet.getClass().getClassLoader()), null, name);
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so inherited fields such
        // as paused must be read by naming EventLoopCanvas.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
