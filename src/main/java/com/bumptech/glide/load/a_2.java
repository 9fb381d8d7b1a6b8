package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import m2.b_2;

import s2.e0_2;

/**
 * Static helpers that ask each ImageHeaderParser, in list order, for an orientation or an image
 * type. The first parser that gives a definite answer wins, so the list order sets priority.
 */
public final class a_2 {

    /**
     * Each parser gets a new e0_2 over a new FileInputStream on the rewinder's descriptor, so no
     * parser reads from a stream another parser has already used.
     */
    public static int a(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final b_2 bufferPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                e0_2 bufferedStream = null;
                int result;
                try {
                    bufferedStream = new e0_2(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), bufferPool);
                    result = imageHeaderParser.a(bufferedStream, bufferPool);
                } catch (Throwable th) {
                    // A null here means the constructor threw, so no stream was opened and none
                    // needs m().
                    if (bufferedStream != null) {
                        bufferedStream.m();
                    }
                    // This repeats the success path: m() first, then a(), so both exits leave the
                    // rewinder handled the same way.
                    parcelFileDescriptorRewinder.a();
                    // A parser that throws ends the whole search; later parsers in the list are
                    // not tried.
                    throw th;
                }
                bufferedStream.m();
                parcelFileDescriptorRewinder.a();
                return result;
            }
        });
    }

    public static int b(List<ImageHeaderParser> list, InputStream inputStream, final b_2 bufferPool) throws IOException {
        // A null stream returns -1 without asking any parser.
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new e0_2(inputStream, bufferPool);
        }
        // 5242880 is 5 * 1024 * 1024, so each parser may read up to 5 MiB past the mark and still
        // be rewound. Reading further can make reset() throw.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(markedStream, bufferPool);
                } finally {
                    // Reset runs in finally, so the next parser starts from the marked position
                    // even after a failure.
                    markedStream.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final b_2 bufferPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.d(byteBuffer, bufferPool);
                } finally {
                    // This runs after every parser, whether it succeeded or not, before the same
                    // buffer goes to the next parser.
                    f3.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first result other than -1. Returns -1 when the list is empty or every parser
     * returned -1.
     */
    private static int d(List<ImageHeaderParser> list, g_2 orientationReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int result = orientationReader.a(list.get(i));
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final b_2 bufferPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                e0_2 bufferedStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    bufferedStream = new e0_2(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), bufferPool);
                    type = imageHeaderParser.c(bufferedStream);
                } catch (Throwable th) {
                    if (bufferedStream != null) {
                        bufferedStream.m();
                    }
                    parcelFileDescriptorRewinder.a();
                    throw th;
                }
                bufferedStream.m();
                parcelFileDescriptorRewinder.a();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, InputStream inputStream, final b_2 bufferPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new e0_2(inputStream, bufferPool);
        }
        // Same 5 MiB read limit as the orientation path.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(byteBuffer);
                } finally {
                    f3.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Same search as d(), but UNKNOWN is the "no answer" value. It is returned for an empty list
     * or when no parser recognises the data.
     */
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 typeReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeReader.a(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
