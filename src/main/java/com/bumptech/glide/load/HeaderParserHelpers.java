/*
 * Finds an image's orientation or type by trying each ImageHeaderParser in turn over one of three
 * sources: a file descriptor rewinder, an InputStream or a ByteBuffer. Each public method wraps
 * its source in a small reader, an OrientationReader or a TypeReader, that hands one parser the
 * data and then restores the source. getOrientationInternal and getTypeInternal loop over the list
 * and stop at the first definite answer. Restoring the source between tries is what lets every
 * parser read the same bytes from the same place.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Static helpers that ask each ImageHeaderParser, in list order, for an orientation or an image
 * type. The first parser that gives a definite answer wins, so the list order sets priority.
 */
public final class HeaderParserHelpers {

    /**
     * Each parser gets a new RecyclableBufferedInputStream over a new FileInputStream on the rewinder's descriptor, so no
     * parser reads from a stream another parser has already used.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool bufferPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                int result;
                try {
                    // rewindAndGet() is called before each stream is built, so every parser starts
                    // from the rewound descriptor rather than where the previous parser stopped.
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bufferPool);
                    result = imageHeaderParser.getOrientation(bufferedStream, bufferPool);
                } catch (Throwable th) {
                    // A null here means the constructor threw, so no stream was opened and none
                    // needs release().
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    // This repeats the success path: release() first, then rewindAndGet(), so both exits leave the
                    // rewinder handled the same way.
                    parcelFileDescriptorRewinder.rewindAndGet();
                    // A parser that throws ends the whole search; later parsers in the list are
                    // not tried.
                    throw th;
                }
                // release() returns the stream's byte buffer to bufferPool, so buffers are reused
                // across parsers.
                bufferedStream.release();
                // The rewind after reading leaves the descriptor rewound for whoever uses it next,
                // including the caller after the search ends.
                parcelFileDescriptorRewinder.rewindAndGet();
                return result;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool bufferPool) throws IOException {
        // A null stream returns -1 without asking any parser.
        if (inputStream == null) {
            return -1;
        }
        // Parsers are rewound with mark/reset, so a stream without mark support is wrapped in a
        // buffered stream that has it; the wrapper takes its buffer from bufferPool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        // 5242880 is 5 * 1024 * 1024, so each parser may read up to 5 MiB past the mark and still
        // be rewound. Reading further can make reset() throw.
        inputStream.mark(5242880);
        // A final copy is needed because the anonymous reader captures it and the parameter was
        // reassigned above.
        final InputStream markedStream = inputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    // All parsers share this one stream, so each reads from the marked position
                    // that reset() restores.
                    return imageHeaderParser.getOrientation(markedStream, bufferPool);
                } finally {
                    // Reset runs in finally, so the next parser starts from the marked position
                    // even after a failure.
                    markedStream.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool bufferPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        // ByteBuffer.rewind() sets the position to 0 and clears any mark, so every parser after
        // the first starts at index 0 of the buffer.
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, bufferPool);
                } finally {
                    // This runs after every parser, whether it succeeded or not, before the same
                    // buffer goes to the next parser.
                    byteBuffer.rewind();
                }
            }
        });
    }

    /**
     * Returns the first result other than -1. Returns -1 when the list is empty or every parser
     * returned -1.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader orientationReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Example: parsers returning -1, 6 and 3 in that order give 6, and the third parser is
            // never asked.
            int result = orientationReader.getOrientation(list.get(i));
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * These are the same steps as the rewinder orientation path, but only getType is asked, and
     * the parser gets no pool argument.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool bufferPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bufferPool);
                    // A throwing parser takes the same cleanup path as in getOrientation and ends
                    // the search.
                    type = imageHeaderParser.getType(bufferedStream);
                } catch (Throwable th) {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                bufferedStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool bufferPool) throws IOException {
        // A null stream gives UNKNOWN, the type search's no-answer value, without asking any
        // parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        // Same 5 MiB read limit as the orientation path.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    // reset() in finally returns to the mark even when the parser throws, so the
                    // exception leaves the stream at the marked position.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Unlike the other overloads, this one takes no ArrayPool, because
     * ImageHeaderParser.getType(ByteBuffer) is called without one.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    // As in the orientation path, rewind() makes each later parser see the buffer
                    // from index 0.
                    byteBuffer.rewind();
                }
            }
        });
    }

    /**
     * Same search as getOrientationInternal(), but UNKNOWN is the "no answer" value. It is returned for an empty list
     * or when no parser recognises the data.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader typeReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeReader.getType(list.get(i));
            // Example: parsers answering UNKNOWN and then a known type give that type, and later
            // parsers are skipped.
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Each reader is built over one source and applies one parser to it, so the search loops don't
     * need to know what kind of source they are reading.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
