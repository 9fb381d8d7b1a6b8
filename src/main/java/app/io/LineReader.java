/*
 * Reads UTF-8 text lines from an InputStream through a fixed byte buffer, stripping a "\n" or
 * "\r\n" terminator. readLine first looks for a newline in the bytes already buffered. If the line
 * runs past the buffer, it copies pieces into a growing byte array until a newline appears.
 * readLine and close both synchronize on the stream, and a closed reader refuses further reads.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class LineReader implements Closeable {
    private final InputStream stream;
    private byte[] buffer;
    private int bufferPos;
    private int bufferEnd;
    private final Charset charset;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * A null input or charset throws NullPointerException through throw null; capacity must be
     * positive and the charset must equal Charsets.UTF_8.
     */
    public LineReader(InputStream input, int capacity, Charset charset) {
        if (input == null || charset == null) {
            throw null;
        }

        if(capacity<= 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        if (!charset.equals(Charsets.UTF_8)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = input;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    /**
     * End of stream comes out as EOFException rather than a return value, and leaves bufferPos and
     * bufferEnd unchanged.
     */
    private void fillBuffer() throws IOException {
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        bufferPos = 0;
        bufferEnd = result;
    }

    /**
     * Nulling the buffer marks the reader closed, so a second close does not close the stream
     * again.
     */
    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * bufferEnd is -1 only when a line longer than the buffered bytes was being collected and the
     * refill then hit end of stream.
     */
    public boolean isEndOfStream() {
        return bufferEnd == -1;
    }

    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            if (bufferPos >= bufferEnd) {
                fillBuffer();
            }

            for (int cur = bufferPos; cur != bufferEnd; ++cur) {
                if (buffer[cur] != '\n') {
                    continue;
                }

                // A "\r" just before the newline is dropped when both are in this buffer; for
                // "ab\r\ncd" read from position 0 the newline is at 3, the line is "ab" and
                // reading resumes at 4.
                int lineEnd = (cur != bufferPos && buffer[cur - 1] == '\r') ? cur - 1 : cur;
                String result = new String(buffer, bufferPos, lineEnd - bufferPos, charset.name());
                bufferPos = cur + 1;
                return result;
            }

            // Bytes are gathered before decoding, so a UTF-8 character split between two reads is
            // decoded whole; toString drops a trailing "\r", which also covers a "\r" left at the
            // end of the previous buffer.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    (bufferEnd - bufferPos) + 80 /* Line length */) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); /* Since we control the charset, this will never happen. */
                    }
                }
            };

            while (true) {
                out.write(buffer, bufferPos, bufferEnd - bufferPos);

                bufferEnd = -1;
                // If the stream ends before a newline, EOFException propagates and the bytes
                // gathered so far are not returned.
                fillBuffer();

                for (int cur = bufferPos; cur != bufferEnd; ++cur) {
                    if (buffer[cur] != '\n') {
                        continue;
                    }
                    if (cur != bufferPos) {
                        out.write(buffer, bufferPos, cur - bufferPos);
                    }
                    bufferPos = cur + 1;
                    return out.toString();
                }
            }
        }
    }
}
