// Stands in for mobile-ffmpeg ExecuteCallback: called on the main thread when an execution ends.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
