/*
 * Checks LineReader on in-memory UTF-8 input. Lines end at CRLF or LF, and an empty line comes
 * back as an empty string. A last fragment with no line ending is never returned: reading it
 * throws EOFException. A capacity of zero, a US-ASCII charset and use after close are all refused.
 */
package app.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class LineReaderTest {
    private static LineReader reader(String text, int capacity) {
        return new LineReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), capacity, Charsets.UTF_8);
    }

    @Test
    public void readsCrlfAndLfLinesThenStops() throws Exception {
        // The same input is read again with capacity 3, which is smaller than most lines here, so
        // the result must not depend on a whole line fitting the capacity.
        for (int capacity : new int[] {8192, 3}) {
            LineReader lines = reader("héllo\r\nworld\n\nlast", capacity);
            assertEquals("héllo", lines.readLine());
            assertEquals("world", lines.readLine());
            assertEquals("", lines.readLine());
            // The end flag is still false here because "last" has not been read yet.
            assertFalse(lines.isEndOfStream());
            // The unterminated "last" is not handed back as a line; the attempt throws
            // EOFException, and only after that is the end flag set.
            try {
                lines.readLine();
                fail();
            } catch (EOFException expected) {
            }
            assertTrue(lines.isEndOfStream());
        }
    }

    @Test
    public void rejectsZeroCapacityOtherCharsetsAndUseAfterClose() throws Exception {
        try {
            reader("a\n", 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // This two-argument constructor rejects US-ASCII before any byte is read.
            new LineReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.US_ASCII);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        LineReader lines = reader("a\n", 8);
        lines.close();
        try {
            lines.readLine();
            fail();
        } catch (java.io.IOException expected) {
            assertEquals("LineReader is closed", expected.getMessage());
        }
    }
}
