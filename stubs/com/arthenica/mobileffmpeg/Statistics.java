// Stands in for mobile-ffmpeg Statistics (scrambled getters e() = getTime() in ms, g() = getVideoFrameNumber()).
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int videoFrameNumber, time;

    public Statistics(int videoFrameNumber, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public int e() {
        return time;
    }

    public int g() {
        return videoFrameNumber;
    }
}
