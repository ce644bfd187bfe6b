/*
 * Checks DataReader's parsing: one string per line with empty lines kept, splitting on a delimiter
 * of several characters, and wrapping text into lines no wider than the limit. The wrap case needs
 * the headless device for a real font.
 */
package engine.core.util;

import static org.junit.Assert.*;

import app.lib.ui.GraphicsUtil;
import engine.core.TestDevice;
import org.junit.Test;

public class DataReaderTest {
    @Test
    public void readsOneStringPerLineKeepingEmptyOnes() throws Exception {
        // The last '\n' only closes the final empty line, so four strings come back, not five.
        DataReader r = new DataReader("Fan 00\n\n\u4E2D|x\n\n".getBytes("UTF-8"));
        assertEquals(4, r.count);
        assertEquals("", r.getString(1));
        assertEquals("\u4E2D|x", r.getString(2));
        assertEquals("", r.getString(3));
    }

    @Test
    public void splitsOnTheWholeDelimiter() {
        assertEquals(0, DataReader.split("", "|#|").length);
        // A '|' alone does not split; only the whole "|#|" does, and the trailing one adds no
        // empty row.
        String[] rows = DataReader.split("10|ann|#|9|bob|#|", "|#|");
        assertArrayEquals(new String[] {"10|ann", "9|bob"}, rows);
    }

    @Test
    public void wrapsWithinTheWidthAndKeepsEveryCharacter() throws Exception {
        TestDevice.init();
        GraphicsUtil.font = javax.microedition.lcdui.Font.getDefaultFont();
        String text = "aaaaaaaaaaaaaaaaaaaaaaa";
        int w = GraphicsUtil.font.charWidth('a');
        // Twenty-three 'a' at five per line give 5, 5, 5, 5, 3, after the line count 5 in element
        // 0.
        byte[] lines = DataReader.wrapLines(text, 5 * w, 6);
        assertArrayEquals(new byte[] {5, 5, 5, 5, 5, 3}, lines);
        assertEquals(0, DataReader.wrapLines("", 100, 1)[0]);
    }
}
