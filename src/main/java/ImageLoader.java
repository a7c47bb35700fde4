/*
 * Reads one image from a pack resource: it skips to the byte offset, reads exactly the given
 * length and decodes those bytes. Any failure gives null, and the stream is always closed.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads images that are packed back to back in one resource file.
 */
public final class ImageLoader {

    /**
     * Reads {@code length} bytes at byte {@code offset} of pack resource {@code pack} (/pack0.bin
     * for 0) and decodes them as one image. Returns null when reading or decoding fails.
     */
    public static Image loadImage(int offset, int length, int pack) {
        InputStream is = ImageLoader.class.getResourceAsStream("/pack" + pack + ".bin");
        if (is == null)
            return null;
        try {
            DataInputStream in = new DataInputStream(is);
            byte[] data = new byte[length];
            in.skipBytes(offset);
            // readFully throws when the pack ends before offset + length, and the catch turns that
            // into null, so a range running past the end never gives a partial image.
            in.readFully(data);
            return Image.createImage(data, 0, length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }
}
