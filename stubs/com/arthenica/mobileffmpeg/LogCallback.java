// Stands in for mobile-ffmpeg LogCallback: gets each ffmpeg log line, off the main thread.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
