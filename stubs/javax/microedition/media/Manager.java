/*
 * Stand-in for the phone's media engine, which is part of the device. MicroEmulator's own Manager
 * knows no "audio/x-mid", and this machine has no sound device: here a MIDI player runs its
 * sequence on a Sequencer wired to no synthesizer, so its states and timing are real and nothing
 * is heard. It stands ahead of MicroEmulator's jars on the classpath and is never in the game's jar.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public final class Manager {

    /** Takes "audio/x-mid" only. */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (!"audio/x-mid".equals(type))
            throw new MediaException("unsupported type " + type);
        try {
            return new SequencePlayer(MidiSystem.getSequence(stream));
        } catch (InvalidMidiDataException e) {
            throw new MediaException(e.getMessage());
        }
    }
}

/** A Player that is its own VolumeControl. */
final class SequencePlayer implements Player, VolumeControl, MetaEventListener {

    private static final int END_OF_TRACK = 47;

    private final Sequence sequence;
    private Sequencer sequencer;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;

    SequencePlayer(Sequence sequence) {
        this.sequence = sequence;
    }

    private void checkOpen() {
        if (state == CLOSED)
            throw new IllegalStateException("closed");
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            try {
                sequencer = MidiSystem.getSequencer(false);
            } catch (Exception e) {
                throw new MediaException(e.toString());
            }
            sequencer.addMetaEventListener(this);
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            try {
                sequencer.open();
                sequencer.setSequence(sequence);
            } catch (Exception e) {
                throw new MediaException(e.toString());
            }
            setLoopCount(loopCount);
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            sequencer.start();
            state = STARTED;
        }
    }

    /** Keeps the position, so start goes on from there. */
    public synchronized void stop() {
        checkOpen();
        if (state == STARTED) {
            sequencer.stop();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        stop();
        if (state == PREFETCHED) {
            sequencer.close();
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (sequencer != null)
            sequencer.close();
        state = CLOSED;
    }

    /** The end of the media, after the last loop: rewinds and goes back to PREFETCHED. */
    public synchronized void meta(MetaMessage message) {
        if (message.getType() == END_OF_TRACK && state == STARTED) {
            sequencer.setTickPosition(0);
            state = PREFETCHED;
        }
    }

    public synchronized int getState() {
        return state;
    }

    /** -1 loops for ever. */
    public synchronized void setLoopCount(int count) {
        // Any count is accepted here, unlike JSR-135, where 0 throws IllegalArgumentException and
        // a started or closed player throws IllegalStateException.
        loopCount = count;
        if (sequencer != null)
            sequencer.setLoopCount(count < 0 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
    }

    public Control getControl(String name) {
        return name.endsWith("VolumeControl") ? this : null;
    }

    public synchronized int setLevel(int level) {
        // Stores the level as given and changes nothing that plays, unlike JSR-135, which clamps
        // it to 0–100 and returns the level actually set.
        this.level = level;
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    // Members that nothing calls.
    public Control[] getControls() { return new Control[] { this }; }
    public long setMediaTime(long now) { return TIME_UNKNOWN; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "audio/x-mid"; }
    /**
     * Listeners are ignored in this stub, unlike JSR-135, where a player sends events such as
     * STARTED and END_OF_MEDIA to them.
     */
    public void addPlayerListener(PlayerListener listener) { }
    public void removePlayerListener(PlayerListener listener) { }
    public void setMute(boolean mute) { }
    public boolean isMuted() { return false; }
}
