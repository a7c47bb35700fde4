import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap-font rasteriser with two font variants.
 *
 * <p>Each font is split into slices; every slice is one strip image
 * holding a set of characters laid out left-to-right.
 * {@link #charSets} lists the characters of each slice, shaped
 * {@code [fontIndex][setSlot]}. {@link #imageRegions} holds, per slice,
 * the two ints passed to the image loader. {@link #glyphOffsets} lists
 * the cumulative pixel offsets of each character inside its slice.
 */
public final class BitmapFont {
    /** Per-glyph extra advance in pixels. Can be negative. */
    public static final int[] letterSpacing = { -1, 2 };

    /** Advance per font for spaces and for chars not found
     *  in any of the font's charSets. */
    public static final int[] spaceWidth = { 7, 5 };

    /** Each entry is one character-set slice. Slice strings are
     *  searched in order for glyph lookup. */
    private static final String[][] charSets = {
        {   // font 0
            "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419" +
            "\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423" +
            "\u0424\u0425\u0426\u0427\u0428\u0429\u042b\u042a\u042c\u042d" +
            "\u042e\u042f",                                                      // А Б В Г ... Ю Я
            "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439" +
            "\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443" +
            "\u0444\u0445\u0446\u0447\u0448\u0449\u044b\u044a\u044c\u044d" +
            "\u044e\u044f",                                                      // а б в ... эю я
            "0123456789();:.,!?-+*\"#@<>",                                         // digits and symbols (no '/')
            "\u2116"                                                           // №
        }, {   // font 1
            "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419" +
            "\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423" +
            "\u0424\u0425\u0426\u0427\u0428\u0429\u042b\u042a\u042c\u042d" +
            "\u042e\u042f",                                                      // А Б В Г ... Ю Я
            "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439" +
            "\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443" +
            "\u0444\u0445\u0446\u0447\u0448\u0449\u044b\u044a\u044c\u044d" +
            "\u044e\u044f",                                                      // а б в ... эю я
            "0123456789();:.,!?-+*\"#@<>/",                                          // digits with '/'
            "abcdefghijklmnopqrstuvwxyz\u00A9"                                  // latin lowercase + ©
        }
    };

    /** Lazily loaded strip image per font and slice. */
    private static Image[][] glyphImages = { { null, null, null, null }, { null, null, null, null } };

    /** Image loader arguments, indexed by font then slice
     *  (2 ints per slice). */
    private static int[][] imageRegions = {
        // font 0: 4 slices, 2 ints each
        { 0, 567, 567, 491,
          1058, 472, 45088, 180 },
        // font 1: 4 slices
        { 1530, 297, 1827, 257,
          2084, 332, 2416, 244 }
    };

    /** Glyph line height (px) per font. */
    public static final int[] lineHeights = { 13, 12 };

    /** Per-slice cumulative pixel offsets:
     *  index {@code slot} and {@code slot+1} bracket slot's width.
     *  Total entry count per slice is
     *  {@code charSets[f][s].length + 1}. */
    private static final short[][][] glyphOffsets = {
        // font 0:
        { { 0, 8, 16, 24, 31, 41, 48, 58, 66, 74, 82, 90, 99,110,118,128, 136,144,152,160,168,178,186,195,203,213,224,235,244,252,260,271,279 },
          { 0, 7, 14, 21, 27, 36, 43, 51, 57, 64, 71, 78, 85, 94,101,108, 115,122,129,137,144,154,161,169,176,184,193,202,210,217,224,233,240 },
          { 0, 8, 13, 21, 29, 38, 46, 54, 62, 70, 78, 83, 88, 92, 96,100, 104,108,116,123,130,137,144,154,163,169,175 },
          { 0, 18 } },
        // font 1:
        { { 0, 6,12,18,23,31,36,44,50,56,62,68,75,84,90,98, 104,110,116,122,128,136,142,149,155,163,172,180,187,193,199,208,214 },
          { 0, 5,10,15,19,26,31,37,41,46,51,56,61,68,73,78, 83,88,93,99,104,112,117,123,128,134,141,148,154,159,164,171,176 },
                    { 0, 6,9,15,21,28,34,40,46,52,58,61,64,66,68,70, 72,74,80,85,90,95,99,107,114,118,122,126 },
          { 0, 5,10,15,20,25,29,34,39,41,44,49,51,58,63,68,73, 78,82,87,91,96,101,108,113,118,123,130 } }
    };

    /** The text this font instance was laid out for. */
    private String text;
    /** Encoded glyph indices: low 16 bits = char offset into the
     *  matching {@code glyphOffsets} table; upper byte selects the
     *  slice; -1 means "no glyph (use spaceWidth)". */
    private int[] glyphIndices;
    /** Total laid-out string width in pixels (set by
     *  {@link #layout}). */
    private int width;

    /** Currently selected font variant (index into the static
     *  arrays). */
    public int fontIndex;

    /**
     * Null text gives an object that draws nothing, and fontIndex then stays 0.
     */
    public BitmapFont(String text, int fontIndex) {
        layout(text, fontIndex);
    }

    /**
     * Loads the per-slice strip images (idempotent). Each slice of
     * each font is built once per process; subsequent calls keep
     * the prior image.
     */
    private static void loadGlyphImages(int fontIndex) {
        // The loop walks charSets, so each font needs one glyphImages entry and two imageRegions
        // ints per slice.
        for (int slot = 0; slot < charSets[fontIndex].length; slot++) {
            // A slot left null is requested again on the next layout. draw skips glyphs of a null
            // strip but still advances past them.
            if (glyphImages[fontIndex][slot] == null)
                glyphImages[fontIndex][slot] = ImageLoader.loadImage(
                    imageRegions[fontIndex][slot * 2],
                    imageRegions[fontIndex][slot * 2 + 1], 0);
        }
    }

    /** @return the line height (px) for {@code fontIndex}. */
    public static final int getLineHeight(int fontIndex) { return lineHeights[fontIndex]; }

    public final int getHeight() { return lineHeights[fontIndex]; }
    public final int getWidth() { return width; }

    public final String toString() { return text; }

    /**
     * Keeps the current font.
     */
    public final void setText(String s) { layout(s, fontIndex); }

    /**
     * width is not reset, so getWidth still returns the last laid-out width.
     */
    public final void clear() { text = null; glyphIndices = null; }

    /**
     * Lays out the string into a glyph index array and computes the
     * total pixel width. Characters not present in any charSet
     * contribute a space-sized advance.
     */
    private void layout(String s, int font) {
        // Reset first, so a null string leaves nothing to draw. fontIndex and width keep their
        // previous values.
        clear();
        if (s == null)
            return;

        fontIndex = font;
        loadGlyphImages(font);

        text = s;
        int ls = letterSpacing[font];

        glyphIndices = new int[text.length()];
        // Starting at -ls cancels the spacing added before the first char, so n chars get n-1
        // gaps. Font 0 "АБ": 1 - 1 + 8 - 1 + 8 = 15.
        width = -ls;

        for (int i = 0; i < glyphIndices.length; i++) {
            width += ls;
            char c = text.charAt(i);
            if (c == ' ') {
                glyphIndices[i] = -1;
                width += spaceWidth[font];
                continue;
            }
            int setIdx = 0;
            // The first slice containing c wins. '/' exists only in font 1, so in font 0 it gets
            // the 7 px space advance.
            for (; setIdx < charSets[font].length; setIdx++) {
                glyphIndices[i] = charSets[font][setIdx].indexOf(c);
                if (glyphIndices[i] >= 0)
                    break;
            }
            if (glyphIndices[i] < 0) {
                // Missing glyph: fall back to a space-sized advance.
                glyphIndices[i] = -1;
                width += spaceWidth[font];
            } else {
                // Slice-relative advance from offsets[setIdx][charOff].
                int o1 = glyphOffsets[font][setIdx][glyphIndices[i] + 1];
                int o0 = glyphOffsets[font][setIdx][glyphIndices[i]];
                // Width is the difference of neighbouring offsets: font 0 'Б' is 16 - 8 = 8 px.
                // The packed value stays non-negative because the slice is at most 3. For example,
                // font 0 '0' becomes 0x02000000.
                width += o1 - o0;
                // Pack the slice index in the upper byte for fast
                // glyph-image lookup at draw time.
                glyphIndices[i] |= setIdx << 24;
            }
        }
    }

    /**
     * Renders the laid-out string at ({@code x}, {@code y}), clipping
     * each glyph out of its slice strip image.
     *
     * <ul>
     *   <li>If {@code anchor} has the BOTTOM flag the line
     *       starts at {@code y - lineHeight} instead of {@code y}.</li>
     *   <li>HCENTER centres the text horizontally, RIGHT right-aligns
     *       it.</li>
     * </ul>
     *
     * <p>The caller's clip is first intersected with the 132x176
     * screen; that clip is restored at the end.
     */
    public final void draw(Graphics g, int x, int y, int anchor) {
        if (text == null)
            return;

        // The clip saved below and restored at the end is this intersection with the 132x176
        // screen, not the caller's original.
        g.clipRect(0, 0, 132, 176);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int sx = x, sy = y;
        int yh = lineHeights[fontIndex];
        int ls = letterSpacing[fontIndex];

        // Other anchor bits are ignored.
        if ((anchor & Graphics.BOTTOM) != 0)
            sy -= yh;         // bottom anchor
        // The centre shift rounds down: width 15 moves the text left by 7.
        if ((anchor & Graphics.HCENTER) != 0)
            sx -= width >> 1; // H-centre alignment
        else if ((anchor & Graphics.RIGHT) != 0)
            sx -= width;      // right-edge alignment

        for (int i = 0; i < glyphIndices.length; i++) {
            // Only -1 has the sign bit set; packed glyphs keep it clear.
            if ((glyphIndices[i] & 0xffff0000) < 0) {
                // space or missing glyph: advance by spaceWidth plus
                // spacing, as layout counts it.
                sx += spaceWidth[fontIndex] + ls;
                continue;
            }
            // The mask allows slices 0 to 15, though only 0 to 3 are produced.
            int setIdx = (glyphIndices[i] & 0x0f000000) >> 24;
            Image glyphs = glyphImages[fontIndex][setIdx];
            short[] offs = glyphOffsets[fontIndex][setIdx];
            int offX = offs[glyphIndices[i] & 0x0000ffff];
            int gw = offs[(glyphIndices[i] & 0x0000ffff) + 1];
            gw -= offX;

            // This replaces rather than intersects the clip, so each glyph is cut to its own cell
            // only.
            g.setClip(sx, sy, gw, yh);

            // The strip is shifted left by offX so that only this glyph falls inside the clip.
            if (glyphs != null)
                g.drawImage(glyphs, sx - offX, sy, Graphics.TOP | Graphics.LEFT);

            // Spacing is added after each glyph, as after each space.
            sx += gw + ls;
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Advance for {@code c} in font {@code font}, including letter
     * spacing. Returns {@code spaceWidth + letterSpacing} for spaces
     * and when the glyph isn't found.
     */
    public static final int charAdvance(char c, int font) {
        // The result includes letterSpacing once per char, so summing it over a non-empty string
        // gives layout's width plus one letterSpacing. Font 0 'А' gives 8 - 1 = 7.
        if (c != ' ')
            for (int setIdx = 0; setIdx < charSets[font].length; setIdx++) {
                int off = charSets[font][setIdx].indexOf(c);
                if (off >= 0) {
                    int o1 = glyphOffsets[font][setIdx][off + 1];
                    int o0 = glyphOffsets[font][setIdx][off];
                    return (o1 - o0) + letterSpacing[font];
                }
            }
        return spaceWidth[font] + letterSpacing[font];
    }
}
