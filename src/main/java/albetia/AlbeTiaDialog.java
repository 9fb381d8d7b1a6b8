package albetia;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.material.bottomsheet.b_2;
import com.sky.editor.dpvideo.R;

import app.listener.RangeChangeListener;
import app.listener.RangeSelectListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

public class AlbeTiaDialog extends b_2 {
    private CrystalRangeSeekbar rangeSeekbar;
    private TextView audioEndText, currentTimeText, cutStartText, cutEndText;
    private ImageView closeButton;
    private RelativeLayout playPauseLayout;
    private int startMillis;
    private int endMillis;
    private Number selectedStart, selectedEnd;
    private MediaPlayer mediaPlayer;
    private ImageView playButton;
    private SeekBar playSeekBar;
    private Handler handler = new Handler();
    private SongItem audioInfo;

    private int maxSeconds;
    private String outputPath;
    private SongPickerListener callback;

    int cutDurationSeconds;

    /**
     * The progress loop is removed before the player is released because updateProgress reads
     * mediaPlayer. Nulling the field makes later ticks skip the player.
     */
    private void releasePlayer() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AppUtils.dismissProgressDialog();
        g2();
    }

    public static AlbeTiaDialog newInstance(SongPickerListener songPickerListener, SongItem songItem, int maxSeconds) {
        AlbeTiaDialog albeTiaDialog = new AlbeTiaDialog();
        albeTiaDialog.setParams(songItem, maxSeconds, songPickerListener);
        return albeTiaDialog;
    }


    private void cutAudio() {
        // The millisecond timestamp gives each cut its own file name, so an earlier output is not
        // overwritten.
        outputPath = DpAndVideoStatusApp.getInstance().getCutterFolderPath() + File.separator + "cut_mp3_" + System.currentTimeMillis() + ".mp3";
        AppUtils.showProgressDialog(B(), 1);
        // Single-element array so the log listener can write the percentage that this method
        // shares with it.
        final int[] progress = {0};
        Config.enableLogCallback(new ProgressListener(this, progress));
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                String.format("frame: %d, time: %d", statistics.getVideoFrameNumber(), statistics.getTime());
                new StringBuilder().append("progress : ").append(statistics.toString());
            }
        });

        // Passed to -ss exactly as formatTime wrote it, for example 75 s becomes "01:15".
        String timeString = cutStartText.getText().toString(); // Start time as mm:ss

        int duration = cutDurationSeconds; // The duration in seconds you want to trim

        // -t takes whole seconds from cutDurationSeconds. Both outcomes end in releasePlayer, so
        // the dialog goes away either way.
        FFmpeg.executeAsync(new String[]{"-i", audioPath, "-ss", timeString, "-t", String.valueOf(duration), outputPath}, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    callback.setMusic(outputPath, audioInfo.getName());
                    releasePlayer();
                } else {
                    callback.showToast("Failed to audio cut");
                    releasePlayer();
                }
            }
        });
    }

    private void setParams(SongItem songItem, int maxSeconds, SongPickerListener songPickerListener) {
        this.maxSeconds = maxSeconds;
        this.audioInfo = songItem;
        this.callback = songPickerListener;
    }

    @Override
    public void H0(Bundle savedInstanceState) {
        super.H0(savedInstanceState);
        r2(0, R.style.CustomBottomSheetDialogTheme);
    }


    @Override
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.audio_cut_diloag, container, false);
        audioEndText = view.findViewById(R.id.tv_audio_end);
        currentTimeText = view.findViewById(R.id.currentTimers);
        closeButton = view.findViewById(R.id.iv_closedialog);
        cutEndText = view.findViewById(R.id.tv_cut_end);
        playPauseLayout = view.findViewById(R.id.btn_export_video);
        rangeSeekbar = view.findViewById(R.id.rangeSeekbar);
        cutStartText = view.findViewById(R.id.tv_cut_start);
        playButton = view.findViewById(R.id.img_play);
        playSeekBar = view.findViewById(R.id.seek_bar);


        audioPath = audioInfo.getPath();
        // MediaPlayer.create returns null when the file can't be opened; the else branch then
        // releases at once.
        mediaPlayer = MediaPlayer.create(I(), Uri.parse(audioPath));

        if (mediaPlayer != null) {
            playSeekBar.setMax(mediaPlayer.getDuration());

            // The playback bar only shows progress; touches are swallowed
            playSeekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Preview starts playing straight away, and the 10 ms progress loop starts with it.
            mediaPlayer.start();
            updateProgress();

            TextView trimButton = view.findViewById(R.id.bt_trim);
            trimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both ends are truncated to whole seconds before subtracting. Example: 15400
                    // ms to 45900 ms gives 15 and 45, so the cut is 30 s.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(startMillis);
                    long endSeconds = TimeUnit.MILLISECONDS.toSeconds(endMillis);
                    cutDurationSeconds = (int) (endSeconds - seconds);
                    cutAudio();
                }
            });

            playPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every press restarts from the selection start. The "play" or "pause" tag
                    // decides whether to resume or pause, and the tag is flipped with the icon.
                    mediaPlayer.seekTo(startMillis);
                    playSeekBar.setProgress(startMillis);
                    if (playButton.getTag().toString().equals("play")) {
                        playButton.setImageResource(R.drawable.ic_pause_icon_cut);
                        playButton.setTag("pause");
                        mediaPlayer.start();
                    } else {
                        playButton.setImageResource(R.drawable.ic_play_icon_cut);
                        playButton.setTag("play");
                        mediaPlayer.pause();
                    }
                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.stop();
                    releasePlayer();
                }
            });

            setupRangeSeekbar();

            playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The bounds are taken again from the labels on every tick, so the labels must
                    // read mm:ss. Example: "01:15" gives 75 s, which is 75000 ms.
                    String[] parts = cutStartText.getText().toString().split(":");
                    // Extract the minutes and seconds from the parts
                    int minutes = Integer.parseInt(parts[0]);
                    int seconds = Integer.parseInt(parts[1]);
                    // Calculate the total time in seconds
                    int totalTime = minutes * 60 + seconds;
                    startMillis = totalTime * 1000;

                    String[] endParts = cutEndText.getText().toString().split(":");
                    int endMinutes = Integer.parseInt(endParts[0]);
                    int endSeconds = Integer.parseInt(endParts[1]);
                    int endTotalTime = endMinutes * 60 + endSeconds;
                    endMillis = endTotalTime * 1000;

                    // At the selection end the bar goes back to the start and playback pauses. The
                    // nested setProgress call comes back in with a value below endMillis, so it
                    // does not trigger again.
                    if (progress >= endMillis) {
                        playSeekBar.setProgress(startMillis);
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_play_icon_cut);
                        playButton.setTag("play");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {
            releasePlayer();
        }


        return view;
    }

    /**
     * Stops the progress loop and releases the player, as releasePlayer does, without touching the
     * progress dialog.
     */
    @Override
    public void M0() {
        super.M0();

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public void seekTo(int seconds) {
        // The range bar works in seconds and MediaPlayer in milliseconds.
        mediaPlayer.seekTo(seconds * 1000);
    }


    /**
     * Below 3599 s it gives mm:ss, for example 75 becomes "01:15". Otherwise it gives hh:mm:ss,
     * for example 3725 becomes "01:02:05".
     */
    public String formatTime(int timeInSeconds) {

        NumberFormat f = new DecimalFormat("00");
        if (timeInSeconds < 3599) {
            int sec = timeInSeconds % 60;
            int min = timeInSeconds / 60;
            return f.format(min) + ":" + f.format(sec);

        } else {
            int sec = timeInSeconds % 60;
            timeInSeconds = timeInSeconds / 60;
            int min = timeInSeconds % 60;
            timeInSeconds = timeInSeconds / 60;

            int hr = timeInSeconds;
            return f.format(hr) + ":" + f.format(min) + ":" + f.format(sec);
        }


    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * It reschedules itself every 10 ms even when mediaPlayer is null. Only removeCallbacks in
     * releasePlayer or M0 ends the loop.
     */
    public void updateProgress() {
        if (mediaPlayer != null) {
            playSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentTimeText.setText("" + AppUtils.formatDurationMs(mediaPlayer.getCurrentPosition()));
        }
        handler.postDelayed(progressRunnable, 10);
    }


    private void setupRangeSeekbar() {
        // The song duration is in milliseconds. Integer division drops the fraction, so 95800 ms
        // becomes 95 s.
        int duration = (audioInfo.getDuration() / 1000);// convert to seconds

        rangeSeekbar.setFixGap(maxSeconds);
        rangeSeekbar.setMaxValue(duration);
        rangeSeekbar.setMinValue(0f);
        rangeSeekbar.setLeft(0);
        rangeSeekbar.setRight(12);
        rangeSeekbar.apply();
        audioEndText.setText(formatTime(duration));
        // The end label starts at maxSeconds until the user picks a range.
        cutEndText.setText(formatTime(maxSeconds));

        rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(Number minValue, Number maxValue) {
                new StringBuilder().append("valueChanged").append(minValue).append(" ").append(maxValue);
            }
        });


        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new RangeSelectListener() {
            @Override
            public void onRangeSelected(Number minValue, Number maxValue) {
                new StringBuilder().append("finalValue").append(minValue).append(" ").append(maxValue);
                // These labels are what both the preview bounds and the ffmpeg -ss argument are
                // read from.
                cutStartText.setText(formatTime(minValue.intValue()));
                cutEndText.setText(formatTime(maxValue.intValue()));
                new StringBuilder().append("  ").append(minValue).append("  ").append(maxValue);
                selectedStart = minValue;
                selectedEnd = maxValue;
                seekTo(minValue.intValue());
            }
        });
    }

    // Path of the audio file being cut
    String audioPath = "";

    class ProgressListener implements LogCallback {
        final AlbeTiaDialog dialog;
        final int[] progress;

        ProgressListener(AlbeTiaDialog dialog, int[] progress) {
            this.dialog = dialog;
            this.progress = progress;
        }

        @Override
        public void apply(final LogMessage message) {
            final String line = message.getText();

            // Posted to the main looper so the progress text is changed on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ProgressUpdateTask(this, line));
        }

        class ProgressUpdateTask implements Runnable {
            final ProgressListener listener;
            final String line;

            ProgressUpdateTask(ProgressListener listener, String line) {
                this.listener = listener;
                this.line = line;
            }

            @Override
            public void run() {
                // Reads ffmpeg's "time=HH:MM:SS.xx" field. Example: "time=00:00:15.50 bitrate"
                // gives 15.5 s, which is 51 on a 30 s cut.
                if (line.contains("time=")) {
                    String[] parts = line.split("time=")[1].split(":");
                    int hours = Integer.parseInt(parts[0]);
                    int minutes = Integer.parseInt(parts[1]);
                    float seconds = Float.parseFloat(parts[2].split(" ")[0]);

                    // Calculate time in seconds
                    float timeInSeconds = hours * 3600 + minutes * 60 + seconds;
                    listener.progress[0] = (int) (timeInSeconds / listener.dialog.cutDurationSeconds * 100);
                    new StringBuilder().append("time in seconds : ").append(timeInSeconds);
                    new StringBuilder().append("progress : ").append(listener.progress[0]);
                }
                // Percentages above 100 are not shown; the last shown value stays.
                if (listener.progress[0] <= 100) {
                    AppUtils.updateProgressText("Processing..." + listener.progress[0]);
                }


            }
        }
    }
}
