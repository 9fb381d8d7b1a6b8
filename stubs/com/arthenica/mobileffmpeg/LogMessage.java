// Stands in for mobile-ffmpeg LogMessage (scrambled getter a() = getText()).
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }
}
