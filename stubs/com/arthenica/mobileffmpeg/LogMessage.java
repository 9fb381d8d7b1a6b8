// Stands in for mobile-ffmpeg LogMessage: the log line.
package com.arthenica.mobileffmpeg;

/**
 * Holds only the text; mobile-ffmpeg's LogMessage also gives the execution id and the log level.
 */
public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
