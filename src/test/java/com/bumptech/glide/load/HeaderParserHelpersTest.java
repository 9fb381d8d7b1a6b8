/*
 * Checks that HeaderParserHelpers asks a list of ImageHeaderParser instances in order and returns
 * the first real answer, for an InputStream, a ByteBuffer and a ParcelFileDescriptorRewinder.
 * SILENT always consumes input before declining, so a later parser only reads the expected first
 * byte if the helper put the input back to its start in between. Null input must give the default
 * (-1 or UNKNOWN) without failing. The two fake parsers and the temp-file rewinder are the only
 * fixtures; every assertion reads the helper's return value.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.*;

import android.os.ParcelFileDescriptor;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderParserHelpersTest {
    /**
     * Ten bytes: the six-byte signature DefaultImageHeaderParser recognises as GIF, padded with
     * zeros so a parser that reads a few bytes past the signature does not hit the end.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 0, 0, 0, 0};
    /**
     * One pool per test instance, passed to every stream and descriptor call.
     */
    private final ArrayPool pool = new LruArrayPool();

    /** Reads two bytes and gives no answer, so the next parser must start from the beginning again. */
    private static final ImageHeaderParser SILENT = new ImageHeaderParser() {
        @Override public ImageType getType(InputStream is) throws IOException { is.read(); is.read(); return ImageType.UNKNOWN; }
        @Override public ImageType getType(ByteBuffer bb) { bb.get(); return ImageType.UNKNOWN; }
        @Override public int getOrientation(InputStream is, ArrayPool p) throws IOException { is.read(); is.read(); return -1; }
        @Override public int getOrientation(ByteBuffer bb, ArrayPool p) { bb.get(); return -1; }
    };

    /** Answers with the first byte it sees as the orientation. */
    private static final ImageHeaderParser FIRST_BYTE = new ImageHeaderParser() {
        @Override public ImageType getType(InputStream is) { return ImageType.UNKNOWN; }
        @Override public ImageType getType(ByteBuffer bb) { return ImageType.UNKNOWN; }
        @Override public int getOrientation(InputStream is, ArrayPool p) throws IOException { return is.read(); }
        @Override public int getOrientation(ByteBuffer bb, ArrayPool p) { return bb.get(); }
    };

    /**
     * Each call writes a fresh temp file and opens it read-only, so no two rewinders share a file
     * position.
     */
    private ParcelFileDescriptorRewinder rewinder(byte[] data) throws IOException {
        File file = File.createTempFile("header", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void orientationIsFirstAnswerOtherThanMinusOne() throws IOException {
        List<ImageHeaderParser> parsers = Arrays.asList(SILENT, FIRST_BYTE);
        // Trace: SILENT reads 6 and 1 and returns -1; the helper rewinds; FIRST_BYTE reads 6.
        // Without the rewind FIRST_BYTE would read 2 and the assertion would fail.
        assertEquals(6, HeaderParserHelpers.getOrientation(parsers, new ByteArrayInputStream(new byte[] {6, 1, 2}), pool));
        // SILENT's get() moves the buffer position to 1, so getting 6 shows the helper resets the
        // position before FIRST_BYTE runs.
        assertEquals(6, HeaderParserHelpers.getOrientation(parsers, ByteBuffer.wrap(new byte[] {6, 1, 2}), pool));
        // Robolectric's lseek does not move the host descriptor, so the descriptor path gets one parser.
        assertEquals(6, HeaderParserHelpers.getOrientation(Collections.singletonList(FIRST_BYTE), rewinder(new byte[] {6, 1, 2}), pool));
        // Null input, cast so the stream overload is picked, gives -1 rather than an exception.
        assertEquals(-1, HeaderParserHelpers.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(-1, HeaderParserHelpers.getOrientation(parsers, (ByteBuffer) null, pool));
        // Data is present, but the only parser declines, so the helper falls through to -1.
        assertEquals(-1, HeaderParserHelpers.getOrientation(Collections.singletonList(SILENT), new ByteArrayInputStream(new byte[] {6, 1}), pool));
    }

    @Test
    public void typeIsFirstAnswerOtherThanUnknown() throws IOException {
        List<ImageHeaderParser> parsers = Arrays.asList(SILENT, new DefaultImageHeaderParser());
        // DefaultImageHeaderParser sees the signature only if the two bytes SILENT consumed were
        // rewound first.
        assertEquals(ImageHeaderParser.ImageType.GIF, HeaderParserHelpers.getType(parsers, new ByteArrayInputStream(GIF), pool));
        assertEquals(ImageHeaderParser.ImageType.GIF, HeaderParserHelpers.getType(parsers, ByteBuffer.wrap(GIF)));
        // subList(1, 2) leaves only the default parser, for the same descriptor limit noted above.
        assertEquals(ImageHeaderParser.ImageType.GIF, HeaderParserHelpers.getType(parsers.subList(1, 2), rewinder(GIF), pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, HeaderParserHelpers.getType(parsers, (InputStream) null, pool));
        // The ByteBuffer overload of getType takes no pool; with SILENT alone, even real GIF bytes
        // give UNKNOWN.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, HeaderParserHelpers.getType(Collections.singletonList(SILENT), ByteBuffer.wrap(GIF)));
    }
}
