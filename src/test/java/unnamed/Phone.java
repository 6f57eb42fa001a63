package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.brainware.queen.j2me.Main;

/** The phone for tests: MicroEmulator in-process, as its Headless launcher runs, with the game's MIDlet started. */
final class Phone {

    /**
     * One emulator and MIDlet per test run; later calls return the same.
     */
    private static Main main;
    static synchronized Main start() throws Exception {
        if (main == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            Common common = new Common(context);
            List<String> params = new ArrayList<String>();
            // The record store lives in memory: nothing outlives the run, but it stays between
            // tests, so tests clear it.
            params.add("--rms");
            params.add("memory");
            // The MIDlet's classes are the tests' own, so GameData set in a test is what the game
            // reads.
            params.add("--usesystemclassloader");
            params.add(Main.class.getName());
            common.initParams(params, new DeviceEntry("Queen phone", null,
                    "org/microemu/device/default/queen.xml", true, false), J2SEDevice.class);
            common.initMIDlet(true);
            // Waits up to 5 s (100 times 50 ms) for the first screen.
            for (int i = 0; i < 100 && current() == null; i++) {
                Thread.sleep(50);
            }
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        return main;
    }

    /** What the phone's display shows once it has taken what was last set. */
    static Displayable shown() throws InterruptedException {
        // Gives the display 300 ms to take what setCurrent asked for.
        Thread.sleep(300);
        return current();
    }

    /** What the phone's display shows. */
    static Displayable current() {
        // Null until the MIDlet's access exists.
        return MIDletBridge.getMIDletAccess() == null ? null
                : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Runs frames for the given time, in real time as the canvas does. */
    static void run(GameLayer layer, long millis) throws InterruptedException {
        // Drives the layer directly, a frame every 20 ms; the canvas thread runs only Main's own
        // layer, not a machine a test built.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            layer.onFrame(System.currentTimeMillis());
            Thread.sleep(20);
        }
    }

    /** Runs frames until the machine reaches a state, for at most the given time. */
    static void runUntil(GameStateMachine machine, int state, long millis) throws InterruptedException {
        // Stops as soon as the state is reached; on timeout it returns quietly and the caller's
        // assert fails.
        for (long end = System.currentTimeMillis() + millis; machine.state != state && System.currentTimeMillis() < end;) {
            run(machine, 20);
        }
    }

    /** A new tournament for a character, up to the first rival's text, as New game starts it. */
    static GameStateMachine newTournament(int character) throws Exception {
        GameStateMachine machine = new GameStateMachine(start());
        GameData.selectedIndex = character;
        GameData.newGame = true;
        machine.onReturnKey();
        return machine;
    }

    /** From the rival's text to the race, past its countdown: OK, loading, 3, 2, 1, go. */
    static void toRace(GameStateMachine machine) throws InterruptedException {
        // Waits up to 5 s for the rival's text.
        for (int i = 0; i < 100 && !(machine.activeScreen instanceof MenuScreen); i++) {
            run(machine, 50);
        }
        // -4 is the OK; then loading ends in state 1 and 4.1 s covers the countdown.
        press(machine, -4);
        runUntil(machine, 1, 5000);
        run(machine, 4100);
    }

    /** Presses and releases a key. */
    static void press(GameLayer layer, int keyCode) {
        layer.onKeyEvent(keyCode, 0, true);
        // Pressed and released in turn, so no key stays held.
        layer.onKeyEvent(keyCode, 0, false);
    }

    /** Reads a private field. */
    static Object field(Object owner, String name) throws Exception {
        // Looks only in the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
