/*
 * Plays one MIDI sound at a time through a single Player owned by the static instance, and drives
 * phone vibration through the midlet's Display. The static entry points check that instance is
 * non-null and then call private instance methods; play also requires a nonzero volume. playSound
 * reuses the player when the same slot is asked for again; otherwise it closes the player and
 * loads a new one via loadPlayer, and on any failure release clears both player and slot. resume
 * replays the last slot, so enableSound restarts the sound that disableSound stopped.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Static façade over a single MIDI {@link Player} plus vibration control.
 * Sound slots are MIDI resources named {@code s1.mid} ... {@code s8.mid}.
 */
public final class SoundManager {

    public static SoundManager instance = new SoundManager();

    /**
     * Volume doubles as the on/off flag: zero means disabled, and applyVolume passes it to
     * VolumeControl.setLevel, whose range is 0 to 100.
     */
    private static int volume = 60;  // percent
    /**
     * Slot numbers index this array, so valid slots are 0 to 7; slot 0 loads s1.mid.
     */
    private static final String[] soundFiles = { "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8" };

    private Player player = null;
    /**
     * Slot of the loaded player, or -1 after release; replay uses it to restart the last sound.
     */
    private int currentIndex = -1;

    static void ensureInstance() {
        if (instance == null)
            instance = new SoundManager();
    }

    static boolean isEnabled() {
        return volume != 0;
    }

    static void enableSound() {
        // Set to 60 rather than a remembered level, because disableSound overwrote the old value
        // with zero.
        volume = 60;
        resume();
    }

    static void disableSound() {
        stopPlayback();
        volume = 0;
    }

    public static void stopPlayback() {
        if (instance != null)
            instance.stopPlayer();
    }

    public static void play(int slot) {
        if (instance != null && isEnabled())
            instance.playSound(slot);
    }

    public static void resume() {
        if (instance != null)
            instance.replay();
    }

    private SoundManager() {
    }

    private static Player loadPlayer(String soundName, int loopCount) {
        // The lookup goes through instance's class, so instance must be non-null here; a missing
        // resource yields null.
        InputStream is = instance.getClass().getResourceAsStream(soundName + ".mid");

        if (is == null)
            return null;

        Player p = null;
        try {
            p = Manager.createPlayer(is, "audio/x-mid");
            // If realize, prefetch or setLoopCount fails, the player is closed and null is
            // returned, so callers get either a prefetched player or null.
            try {
                p.realize();
                p.prefetch();
                p.setLoopCount(loopCount);
            } catch (Exception e) {
                System.out.println("error prefetching " + soundName);
                e.printStackTrace();
                p.close();
                p = null;
            }
        } catch (Exception e) {
            System.out.println("error loading " + soundName);
            e.printStackTrace();
            p = null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        return p;
    }

    private void release() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
            } catch (Exception e) {
            }
        }
        player = null;
        currentIndex = -1;
    }

    private void applyVolume() {
        if (player != null) {
            try {
                VolumeControl vc = (VolumeControl)
                        player.getControl("VolumeControl");
                if (vc != null)
                    vc.setLevel(volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playSound(int slot) {
        System.out.println("PNSound._play(" + slot + ") / Siemens");

        if (player != null) {
            try {
                // For the same slot the existing player is kept: it is started only if not already
                // playing, and nothing is reloaded.
                if (currentIndex == slot) {
                    if (player.getState() != Player.STARTED)
                        player.start();
                    return;
                }
                player.close();
                // loadPlayer may return null, in which case player.start throws a
                // NullPointerException; the catch then runs release, resetting the slot to -1.
                player = loadPlayer(soundFiles[slot], 1);
                currentIndex = slot;
                applyVolume();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        } else {
            try {
                player = loadPlayer(soundFiles[slot], 1);
                currentIndex = slot;
                applyVolume();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }

        System.out.println("  --> this.indx=" + currentIndex);
        System.out.println("  --> player=" + player);
    }

    private void stopPlayer() {
        // Only a started player is stopped; player and currentIndex are kept so replay can start
        // it again.
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    private void replay() {
        if (currentIndex >= 0)
            playSound(currentIndex);
    }

    static void vibrate() {
        try {
            if (GMidlet.instance != null)
                Display.getDisplay(GMidlet.instance).vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void cancelVibration() {
        try {
            if (GMidlet.instance != null)
                Display.getDisplay(GMidlet.instance).vibrate(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
