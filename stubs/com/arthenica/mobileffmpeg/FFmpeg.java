// Stands in for mobile-ffmpeg FFmpeg: runs the host's ffmpeg binary (Debian's /usr/bin/ffmpeg) with the given arguments on a
// worker thread, feeds its log lines and progress to Config's callbacks, and calls back on the main thread with the exit
// code (255 only after cancel).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = executionIds.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int returnCode = run(id, arguments);
            main.post(() -> callback.apply(id, returnCode));
        }, "ffmpeg-" + id).start();
        return id;
    }

    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process process = running.get(executionId);
        if (process != null) process.destroy();
    }

    private static int run(long id, String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        int exit;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            running.put(id, process);
            if (cancelled.contains(id)) process.destroy();
            StringBuilder line = new StringBuilder();
            try (Reader in = new InputStreamReader(process.getInputStream())) {
                for (int ch; (ch = in.read()) != -1; ) {
                    if (ch != '\r' && ch != '\n') line.append((char) ch);
                    else if (line.length() > 0) {
                        onLine(line.toString());
                        line.setLength(0);
                    }
                }
            }
            if (line.length() > 0) onLine(line.toString());
            exit = process.waitFor();
        } catch (Exception e) {
            onLine(e.toString());
            exit = 1;
        } finally {
            running.remove(id);
        }
        // Any failing ffmpeg exit becomes 1 here, while mobile-ffmpeg passes on ffmpeg's own
        // return code; 255 still means cancelled.
        return cancelled.remove(id) ? Config.RETURN_CODE_CANCEL : exit == 0 ? Config.RETURN_CODE_SUCCESS : 1;
    }

    private static void onLine(String text) {
        LogCallback log = Config.logCallback;
        if (log != null) log.apply(new LogMessage(text));
        StatisticsCallback statistics = Config.statisticsCallback;
        Matcher time = TIME.matcher(text), frame = FRAME.matcher(text);
        if (statistics == null || !text.contains("time=") || !text.contains("bitrate=")) return;
        int ms = 0;
        if (time.find()) {
            String fraction = (time.group(4) + "00").substring(0, 3);
            ms = ((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
                    + Integer.parseInt(time.group(3))) * 1000 + Integer.parseInt(fraction);
        }
        // Progress comes only from log lines holding time= and bitrate=, not from native
        // statistics as in mobile-ffmpeg; time=00:01:02.50 gives 62500 ms.
        statistics.apply(new Statistics(frame.find() ? Integer.parseInt(frame.group(1)) : 0, ms));
    }
}
