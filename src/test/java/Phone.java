import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs MapBrowser in MicroEmulator's headless mode, inside the test JVM, and uses it as a user does. */
class Phone {
    static MapBrowser midlet;

    /** Starts MapBrowser with an empty record store, on a phone set to the given locale. */
    static MapBrowser start(String locale) {
        // Set before launch, as the MIDlet reads the locale when it starts.
        System.setProperty("microedition.locale", locale);
        // The emulator launches once per JVM; later starts quit, wipe the record stores and
        // relaunch inside it.
        if (midlet == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MapBrowser" });
            return started();
        }
        midlet.quit();
        MIDletBridge.getRecordStoreManager().deleteStores();
        return restart();
    }

    /** Starts MapBrowser again in the same emulator, with the record store it left. */
    static MapBrowser restart() {
        MapBrowser old = midlet;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits up to 5 s for a MapBrowser other than the old instance.
        for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == old || !(MIDletBridge.getCurrentMIDlet() instanceof MapBrowser)); i++) {
            pause(50);
        }
        return started();
    }

    private static MapBrowser started() {
        midlet = (MapBrowser) MIDletBridge.getCurrentMIDlet();
        screen(NokiaShowLogoCanvas.class);
        return midlet;
    }

    /** Starts MapBrowser in English, passes the logo with a key and returns the map. */
    static BrowserCanvas map() {
        start("en-US");
        return pastLogo();
    }

    static BrowserCanvas pastLogo() {
        ((NokiaShowLogoCanvas) screen(NokiaShowLogoCanvas.class)).keyReleased(Canvas.KEY_NUM1);
        return (BrowserCanvas) screen(BrowserCanvas.class);
    }

    /** Waits for a screen of the given class and returns it. */
    static Displayable screen(Class type) {
        return screen(type, null);
    }

    /** Waits for a screen of the given class, other than the one given, and returns it. */
    static Displayable screen(Class type, Displayable other) {
        Displayable current = null;
        // Polls 100 times every 50 ms, 5 s in all, then fails naming the screen shown.
        for (int i = 0; i < 100; i++) {
            current = Display.getDisplay(midlet).getCurrent();
            // Skipping `other` makes a command wait for the screen it leads to, not the one it was
            // given on.
            if (type.isInstance(current) && current != other) {
                return current;
            }
            pause(50);
        }
        throw new AssertionError("expected " + type.getName() + ", shown: " + current);
    }

    /** Gives the command to the current screen; returns the screen of the given class that follows, if any. */
    static Displayable command(Command c, Class next) {
        Displayable current = Display.getDisplay(midlet).getCurrent();
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, current);
        // With next null, the command's own screen returns without waiting.
        return next == null ? current : screen(next, current);
    }

    /** Chooses the named entry of the current list. */
    static Displayable choose(String name, Class next) {
        List list = (List) screen(List.class);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(name)) {
                list.setSelectedIndex(i, true);
                return command(List.SELECT_COMMAND, next);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Presses and releases a key on the map. */
    static void key(BrowserCanvas map, int keyCode) {
        // Both halves are sent; a key held between them repeats.
        map.keyPressed(keyCode);
        map.keyReleased(keyCode);
    }

    static Alert alert;

    /** The text of the next alert. */
    static String alert() {
        // Keeping the last alert stops the same one from being read twice.
        alert = (Alert) screen(Alert.class, alert);
        return alert.getString();
    }

    static String[] items(List list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException x) {
            throw new RuntimeException(x);
        }
    }
}
