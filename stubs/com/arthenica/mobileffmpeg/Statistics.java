// Stands in for mobile-ffmpeg Statistics: getTime() in ms and getVideoFrameNumber().
package com.arthenica.mobileffmpeg;

/**
 * Only frame number and time; mobile-ffmpeg's Statistics also carry size, bitrate, speed and the
 * execution id.
 */
public class Statistics {
    private final int videoFrameNumber, time;

    public Statistics(int videoFrameNumber, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }
}
