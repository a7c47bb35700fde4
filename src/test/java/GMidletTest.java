/*
 * Runs the real MIDlet in a headless MicroEmulator and drives it through DisplayAccess, the way
 * keypad input arrives on a phone. It then checks the effect on SoundManager or on the device. The
 * emulator handles events on its own threads, so each check polls with waitFor instead of
 * asserting at once. start is shared with the other test classes and boots the emulator only once
 * per JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class GMidletTest {

    /** Starts GMidlet in MicroEmulator as the phone would, once per test JVM. */
    static synchronized DisplayAccess start() throws Exception {
        // GMidlet's constructor sets instance, so once the emulator has built the MIDlet, later
        // calls skip the boot. synchronized keeps concurrent callers from booting it twice.
        if (GMidlet.instance == null)
            Headless.main(new String[] { "--appclassloader", "system", "GMidlet" });
        // Even when the MIDlet is already booted, this waits until startApp has made the canvas
        // current.
        waitFor(() -> Display.getDisplay(GMidlet.instance).getCurrent() instanceof MainCanvas);
        return MIDletBridge.getMIDletAccess(GMidlet.instance).getDisplayAccess();
    }

    /** Waits up to 5 s for what the emulator does in its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        // Checks the condition once more, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsWithCanvasAndKeyZeroTurnsSoundOff() throws Exception {
        DisplayAccess access = start();
        assertSame(Display.getDisplay(GMidlet.instance).getCurrent(), access.getCurrent());
        // Forces sound on first, since another test may have left it off, so the first 0 press
        // must turn it off.
        SoundManager.enableSound();
        access.keyPressed(Canvas.KEY_NUM0);
        waitFor(() -> !SoundManager.isEnabled());
        access.keyPressed(Canvas.KEY_NUM0);
        waitFor(SoundManager::isEnabled);
    }

    @Test
    public void keypadReachesSoundJobs() throws Exception {
        DisplayAccess access = start();
        SoundManager.enableSound();
        access.keyPressed(Canvas.KEY_NUM3);
        // Key 3 reaches slot 2, because keys 1 to 8 map to slots 0 to 7.
        waitFor(() -> SoundManagerTest.slot() == 2 && SoundManagerTest.state() == Player.STARTED);
        access.keyPressed(Canvas.KEY_STAR);
        // Star stops the player without closing it, so it drops back to PREFETCHED.
        waitFor(() -> SoundManagerTest.state() == Player.PREFETCHED);
        access.keyPressed(Canvas.KEY_POUND);
        waitFor(() -> SoundManagerTest.state() == Player.STARTED);

        // MicroEmulator's device is wrapped to see the durations handed to vibrate.
        Device device = DeviceFactory.getDevice();
        List<Object> durations = new Vector<Object>();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] { Device.class }, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate"))
                        durations.add(args[0]);
                    // Passes every call, vibrate included, on to the real device, so the emulator
                    // behaves as before.
                    return method.invoke(device, args);
                }));
        try {
            access.keyPressed(Canvas.KEY_NUM9);
            access.keyReleased(Canvas.KEY_NUM9);
            waitFor(() -> durations.size() == 2);
        } finally {
            // Puts the real device back even when the wait fails, so later tests see no wrapper.
            DeviceFactory.setDevice(device);
        }
        // Pressing 9 asks for 500 ms, and releasing it cancels with 0.
        assertEquals("[500, 0]", durations.toString());
    }
}
