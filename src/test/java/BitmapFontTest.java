/*
 * Checks BitmapFont's measuring and drawing against a Graphics that records clip changes and image
 * draws. Each glyph then shows as a clip to its cell followed by a draw of the whole strip. The
 * MIDlet is started first so that fonts load their strips inside MicroEmulator. Widths are checked
 * as worked sums of character advances, and drawings are compared as the recorded text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {

    /** Records setClip and drawImage. The caller's clip is (10, 0, 200, 100). */
    static final class Recorder extends Graphics {
        final StringBuffer log = new StringBuffer();
        int cx = 10, cy = 0, cw = 200, ch = 100;

        /**
         * Intersects the current clip with the rectangle, as Graphics does. It logs nothing, so
         * only setClip calls appear in the log.
         */
        public void clipRect(int x, int y, int w, int h) {
            int x2 = Math.min(cx + cw, x + w), y2 = Math.min(cy + ch, y + h);
            cx = Math.max(cx, x);
            cy = Math.max(cy, y);
            cw = x2 - cx;
            ch = y2 - cy;
        }

        /**
         * Replaces the clip outright and logs it, which is how each glyph cell and the final
         * restore show up.
         */
        public void setClip(int x, int y, int w, int h) {
            cx = x;
            cy = y;
            cw = w;
            ch = h;
            log.append("clip " + x + "," + y + "," + w + "," + h + "; ");
        }

        public int getClipX() { return cx; }
        public int getClipY() { return cy; }
        public int getClipWidth() { return cw; }
        public int getClipHeight() { return ch; }

        public void drawImage(Image img, int x, int y, int anchor) {
            log.append(img.getWidth() + "x" + img.getHeight() + " at " + x + "," + y + "; ");
        }

        public void setColor(int rgb) { }
        public void fillRect(int x, int y, int w, int h) { }
    }

    static String draw(String text, int font, int x, int y, int anchor) {
        Recorder g = new Recorder();
        new BitmapFont(text, font).draw(g, x, y, anchor);
        return g.log.toString();
    }

    @BeforeClass
    public static void start() throws Exception {
        GMidletTest.start();
    }

    @Test
    public void layoutAndMeasure() {
        assertEquals(15, new BitmapFont("\u0410\u0411", 0).getWidth());
        // A space and a character the font lacks take the space advance: 8 - 1 + 7 - 1 + 8.
        assertEquals(21, new BitmapFont("\u0410 \u0411", 0).getWidth());
        assertEquals(21, new BitmapFont("\u0410/\u0411", 0).getWidth());
        // '/' in font 1 is 4 px wide, like '<' and '>'.
        BitmapFont f = new BitmapFont("a", 1);
        f.setText("</>");
        assertEquals(16, f.getWidth());
        // Null text logs nothing, not even a restoring clip.
        assertEquals("", draw(null, 0, 0, 0, 0));

        String s = "\u0410 \u0431/\u00A9";
        for (int font = 0; font < 2; font++) {
            int sum = 0;
            for (int i = 0; i < s.length(); i++)
                sum += BitmapFont.charAdvance(s.charAt(i), font);
            // The advances summed over every character exceed getWidth by exactly one
            // letterSpacing in both fonts, so the width leaves out only the spacing after the last
            // character.
            assertEquals(new BitmapFont(s, font).getWidth() + BitmapFont.letterSpacing[font], sum);
        }
    }

    @Test
    public void drawCutsEachGlyphFromItsStrip() {
        // Each glyph is clipped to its cell, its strip shifted left by the glyph's offset; the
        // caller's clip, cut to the screen, is restored at the end.
        assertEquals("clip 20,30,8,13; 279x13 at 20,30; clip 27,30,8,13; 279x13 at 19,30; "
                + "clip 10,0,122,100; ", draw("\u0410\u0411", 0, 20, 30, Graphics.TOP | Graphics.LEFT));
        // Width 15 centred on 50 starts at 50 - 7 = 43.
        assertTrue(draw("\u0410\u0411", 0, 50, 30, Graphics.HCENTER).startsWith("clip 43,30,"));
        // Right alignment starts at 50 - 15 = 35.
        assertTrue(draw("\u0410\u0411", 0, 50, 30, Graphics.RIGHT).startsWith("clip 35,30,"));
        // Bottom alignment puts the 13 px line at 30 - 13 = 17.
        assertTrue(draw("\u0410\u0411", 0, 50, 30, Graphics.BOTTOM).startsWith("clip 50,17,"));
        // Right-aligned text with a space ends exactly at x.
        assertTrue(draw("\u0410 \u0411", 0, 100, 0, Graphics.RIGHT).contains("clip 92,0,8,13; "));
        // In font 1 the last cell is 6 wide and 12 high, and it also ends at 100.
        assertTrue(draw("\u0410 \u0411", 1, 100, 0, Graphics.RIGHT).contains("clip 94,0,6,12; "));
    }

    @Test
    public void stripsFromThePackHaveTheirSlicesSizes() {
        // Positions and clips are cut from the log, leaving one strip size for each character, so
        // each of the four characters is drawn from a different strip.
        assertEquals("279x13 240x13 175x13 18x13 ",
                draw("\u0410\u04300\u2116", 0, 0, 0, 0).replaceAll("at \\S+ |clip \\S+ ", ""));
        assertEquals("214x12 176x12 126x12 130x12 ",
                draw("\u0410\u04300a", 1, 0, 0, 0).replaceAll("at \\S+ |clip \\S+ ", ""));
        // Ranges starting one byte later or running one byte longer give null, not an image.
        assertNull(ImageLoader.loadImage(1, 566, 0));
        assertNull(ImageLoader.loadImage(0, 567, 1));
    }

    @Test
    public void canvasDrawsItsLinesThroughTheStrips() throws Exception {
        Recorder g = new Recorder();
        ((MainCanvas) GMidletTest.start().getCurrent()).paint(g);
        assertTrue(g.log.toString().contains("279x13 at"));
        assertTrue(g.log.toString().contains("130x12 at"));
    }
}
