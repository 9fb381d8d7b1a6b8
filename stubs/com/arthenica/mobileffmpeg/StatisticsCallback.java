// Stands in for mobile-ffmpeg StatisticsCallback: gets each progress report, off the main thread.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
