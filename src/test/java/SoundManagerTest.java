/*
 * Checks how SoundManager handles slots and players by reading its private fields player and
 * currentIndex through reflection on SoundManager.instance. Each test starts the MIDlet and turns
 * sound on first, so no test depends on the switch an earlier one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;

public class SoundManagerTest {

    /**
     * Reads the field from the shared instance. A missing field or denied access fails the test as
     * an AssertionError instead of a checked exception.
     */
    static Object field(String name) {
        try {
            Field f = SoundManager.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(SoundManager.instance);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Player player() {
        return (Player) field("player");
    }

    static int slot() {
        return ((Integer) field("currentIndex")).intValue();
    }

    /** The player's state, or -1 without one. */
    static int state() {
        Player p = player();
        return p == null ? -1 : p.getState();
    }

    @Before
    public void startWithSoundOn() throws Exception {
        GMidletTest.start();
        SoundManager.enableSound();
    }

    @Test
    public void playStartsTheSlotAtVolume60() {
        SoundManager.play(4);
        assertEquals(4, slot());
        assertEquals(Player.STARTED, state());
        VolumeControl volume = (VolumeControl) player().getControl("VolumeControl");
        assertEquals(60, volume.getLevel());
    }

    @Test
    public void sameSlotIsLeftAloneAndGoesOnAfterPause() {
        SoundManager.play(1);
        Player p = player();
        // Playing the slot that is already playing keeps the same player running and does not
        // reopen it.
        SoundManager.play(1);
        assertSame(p, player());
        assertEquals(Player.STARTED, state());
        SoundManager.stopPlayback();
        assertEquals(Player.PREFETCHED, state());
        SoundManager.resume();
        assertSame(p, player());
        assertEquals(Player.STARTED, state());
    }

    @Test
    public void anotherSlotClosesTheOldPlayer() {
        SoundManager.play(0);
        Player old = player();
        SoundManager.play(7);
        // Switching slots closes the old player, so it can't be started again.
        assertEquals(Player.CLOSED, old.getState());
        assertNotSame(old, player());
        assertEquals(7, slot());
        assertEquals(Player.STARTED, state());
    }

    @Test
    public void slotOutsideRangeDropsThePlayer() {
        SoundManager.play(2);
        // Slot 8 is past the last slot, 7, so the player is dropped and currentIndex becomes -1.
        SoundManager.play(8);
        assertNull(player());
        assertEquals(-1, slot());
    }

    @Test
    public void soundOffAndOn() {
        SoundManager.play(5);
        Player p = player();
        SoundManager.disableSound();
        assertFalse(SoundManager.isEnabled());
        // While sound is off, play(6) is ignored: the slot stays 5 and the player stays paused in
        // PREFETCHED.
        SoundManager.play(6);
        assertEquals(5, slot());
        assertEquals(Player.PREFETCHED, state());
        // Turning sound back on resumes the same paused player and does not make a new one.
        SoundManager.enableSound();
        assertSame(p, player());
        assertEquals(Player.STARTED, state());
    }
}
