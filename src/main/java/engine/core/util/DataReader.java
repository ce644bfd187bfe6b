package engine.core.util;

import app.lib.ui.GraphicsUtil;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;

/**
 * A string table read from a pack entry: UTF-8 text with one string per line, each line ended
 * by '\n' (an empty line is an empty string). Also the static text wrap and split helpers.
 */
public class DataReader {
    /** The number of strings. */
    public int count;
    private String[] strings;

    public DataReader(byte[] data) throws IOException {
        strings = split(new String(data, "UTF-8"), "\n");
        count = strings.length;
    }

    public String getString(int i) {
        return strings[i];
    }

    public void close() {
        strings = null;
        count = 0;
    }

    /**
     * Breaks text into lines no wider than maxWidth pixels in GraphicsUtil.font. Element 0 is
     * the line count, element k + 1 the number of characters in line k; together they cover the
     * whole text. The third argument (6, 8 or 1 at the call sites) does not change the breaks.
     */
    public static byte[] wrapLines(String text, int maxWidth, int p) {
        Font font = GraphicsUtil.font;
        byte[] lines = new byte[text.length() + 1];
        int n = 0, len = 0, width = 0;
        for (int i = 0; i < text.length(); i++) {
            int w = font.charWidth(text.charAt(i));
            if (len > 0 && width + w > maxWidth) {
                lines[++n] = (byte) len;
                len = 0;
                width = 0;
            }
            len++;
            width += w;
        }
        if (len > 0) {
            lines[++n] = (byte) len;
        }
        lines[0] = (byte) n;
        byte[] out = new byte[n + 1];
        System.arraycopy(lines, 0, out, 0, n + 1);
        return out;
    }

    /**
     * The pieces of text between occurrences of delim. A delim at the very end closes the last
     * piece instead of starting an empty one, so an empty text gives no pieces.
     */
    public static String[] split(String text, String delim) {
        Vector parts = new Vector();
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf(delim, start);
            if (end < 0) {
                end = text.length();
            }
            parts.addElement(text.substring(start, end));
            start = end + delim.length();
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
