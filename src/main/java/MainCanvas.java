/*
 * Paints a white screen with the sound state written twice, once in each bitmap font. It sends
 * keypad presses to the sound jobs and repaints after every key, so both lines follow the current
 * state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen: one line in each font, and the keypad routed to the sound jobs.
 */
final class MainCanvas extends Canvas {

    /**
     * The empty text is replaced on every paint, so only the font index set here lasts.
     */
    private final BitmapFont line0 = new BitmapFont("", 0);
    private final BitmapFont line1 = new BitmapFont("", 1);

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        boolean on = SoundManager.isEnabled();
        // Font 0 has no latin letters: "Звук вкл" / "Звук выкл".
        line0.setText(on ? "\u0417\u0432\u0443\u043a \u0432\u043a\u043b"
                         : "\u0417\u0432\u0443\u043a \u0432\u044b\u043a\u043b");
        line1.setText(on ? "sound on" : "sound off");
        line0.draw(g, 66, 20, Graphics.TOP | Graphics.HCENTER);
        line1.draw(g, 66, 40, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 1 to 8 play slots 0 to 7, 0 turns sound off or on, * pauses, # resumes, 9 vibrates.
     */
    protected void keyPressed(int keyCode) {
        // MIDP key codes for 1 to 8 are consecutive, so key 3 gives slot 2, and 9 and 0 fall
        // outside this range.
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM8)
            SoundManager.play(keyCode - KEY_NUM1);
        else if (keyCode == KEY_NUM0) {
            if (SoundManager.isEnabled())
                SoundManager.disableSound();
            else
                SoundManager.enableSound();
        } else if (keyCode == KEY_STAR)
            SoundManager.stopPlayback();
        else if (keyCode == KEY_POUND)
            SoundManager.resume();
        else if (keyCode == KEY_NUM9)
            SoundManager.vibrate();
        // Runs for every key, handled or not, because a key such as 0 changes the text both lines
        // show.
        repaint();
    }

    protected void keyReleased(int keyCode) {
        // Vibration lasts while 9 is held, because releasing the key cancels it.
        if (keyCode == KEY_NUM9)
            SoundManager.cancelVibration();
    }
}
