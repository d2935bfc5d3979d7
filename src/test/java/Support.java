/*
 * Runs the game without a display. setUp builds, once per JVM, a MicroEmulator device with a no-UI
 * display and an in-memory record store. start launches a GameMidlet and stops its tick thread.
 * tick and press then drive the ScreenManager directly on the test thread, and get and set reach
 * private fields by reflection.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Runs the game's MIDlet inside the test JVM, as MicroEmulator's headless launcher sets it up. */
final class Support {

    /**
     * Set on the first call, so the device and the emulator are built only once.
     */
    private static boolean ready;

    private static void setUp() throws Exception {
        if (ready) {
            return;
        }
        ready = true;
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Support.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // Registers a J2SE device built from this context as the device that the MIDP classes use.
        DeviceFactory.setDevice(DeviceImpl.create(ctx, Support.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // The stores live in memory, so saves last only for this JVM; deleteStores empties them.
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        MicroEmulator emu = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return Support.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            // Returns 1 for every permission check.
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        };
        rms.init(emu);
        MIDletBridge.setMicroEmulator(emu);
    }

    /** A new run of the program: starts a GameMidlet and stops its tick thread so a test ticks it. */
    static ScreenManager start(boolean freshStore) throws Exception {
        setUp();
        if (freshStore) {
            // With freshStore false, the previous run's saves remain;
            // continueStartsAtTheSavedLevel depends on this.
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        GameMidlet midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        ScreenManager manager = (ScreenManager) get(midlet, "manager");
        // Clearing running under the manager's lock ends the loop after its current pass; the
        // sleep gives that thread time to finish before a test ticks.
        synchronized (manager) {
            manager.running = false;
        }
        Thread.sleep(100);
        return manager;
    }

    /** Ticks the current screen n times and paints it once. */
    static void tick(ScreenManager manager, int n) {
        // Calls updateFrame directly, without the lock or the 66 ms pacing, then paints once into
        // a 176x208 offscreen image so the render code runs too.
        for (int i = 0; i < n; i++) {
            manager.current.updateFrame();
        }
        manager.paint(Image.createImage(176, 208).getGraphics());
    }

    /**
     * A press is keyPressed then keyReleased at once; tests of held keys call the two separately.
     */
    static void press(ScreenManager manager, int key) {
        manager.keyPressed(key);
        manager.keyReleased(key);
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields of the owner's own class, not of its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // A primitive field needs a boxed value of its exact type, hence the (byte) and (short)
        // casts in the tests.
        field.set(owner, value);
    }
}
