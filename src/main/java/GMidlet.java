/*
 * Starts the game by making the sound jobs ready before the canvas is shown, and stops playback
 * whenever the host pauses or destroys the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts.
 */
public final class GMidlet extends MIDlet {

    /** Set when the host creates the MIDlet. */
    public static GMidlet instance;

    private MainCanvas canvas;

    public GMidlet() {
        instance = this;
    }

    protected void startApp() {
        SoundManager.ensureInstance();
        // startApp runs again after every pause, so the canvas is made once and kept.
        if (canvas == null)
            canvas = new MainCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        SoundManager.stopPlayback();
    }

    protected void destroyApp(boolean unconditional) {
        SoundManager.stopPlayback();
    }
}
