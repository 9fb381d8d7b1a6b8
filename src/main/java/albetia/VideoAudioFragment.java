package albetia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.gallery.Matisse;
import com.sky.editor.dpvideo.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the mp3 files in the getExtractedSongFolderPath directory and adds to it by extracting audio from a
 * picked video with ffmpeg. position is this page's tab index, compared with AppUtils.selectedSongTab.
 */
public class VideoAudioFragment extends androidx.fragment.app.f_2 {

    public RecyclerView recyclerView;
    private ArrayList<SongItem> songs;
    private final int maxSongs = 50;
    private SongPickerListener listener;
    private int position;
    public TextView emptyText;

    public VideoSongAdapter adapter;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.extract_soud_activity, container, false);
        RelativeLayout extractButton =  root.findViewById(R.id.rlextractVideo);
        recyclerView = root.findViewById(R.id.song_recycler);
        emptyText = root.findViewById(R.id.mp3_no_text);

        // The picker is opened with request code 50, which onActivityResult checks.
        extractButton.setOnClickListener(v -> onExtractClick(v));

        // Runs on every view creation, so the list is rebuilt from the directory each time.
        loadSongs();
        return root;
    }

    // On Android 10+ the picked video is copied into app storage so ffmpeg can read it by path.
    private String copyUriToFile(Uri inputUri) {
        // Below Android 10 nothing is copied and null is returned, because onFileChosen uses the
        // file path there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The name is "mp4_" plus the current milliseconds, so separate picks don't overwrite
            // each other's copies.
            String out = "mp4_" + System.currentTimeMillis() + ".mp4";
            File outputFile = new File(DpAndVideoStatusApp.getInstance().getExtractFolderPath() + File.separator + out);
            try {
                // A failure here is only logged. The FileOutputStream below then creates the file
                // or throws.
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ParcelFileDescriptor filePathDescriptor = DpAndVideoStatusApp.getAppContext().getContentResolver().openFileDescriptor(inputUri, "r");

                FileDescriptor fileDescriptor = filePathDescriptor.getFileDescriptor();

                FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.close();
                fileInputStream.close();
                filePathDescriptor.close();

                return DpAndVideoStatusApp.getInstance().getExtractFolderPath() + File.separator + out;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void dismissProgress() {
        AppUtils.dismissProgressDialog();
    }

    /**
     * Only one source is used: uri on Android 10 and above, inputFile below. This matches what
     * onActivityResult passes for each version.
     */
    private void onFileChosen(File inputFile, Uri uri) {
        String videoPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The copy can be as large as the picker allows, so it runs off the main thread and
            // the extraction starts back on it.
            Activity activity = B();
            new Thread(() -> {
                String copy = copyUriToFile(uri);
                if (copy != null) {
                    activity.runOnUiThread(() -> {
                        if (B() != null) {
                            extractAudio(copy);
                        }
                    });
                }
            }).start();
        } else {
            videoPath = inputFile.getAbsolutePath();
            if (videoPath != null) {
                extractAudio(videoPath);
            }
        }
    }

    /**
     * Duration in milliseconds from the file's metadata. If the key is absent, extractMetadata
     * gives null and Integer.parseInt throws NumberFormatException.
     */
    private static int getDurationMs(File input) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(input.getAbsolutePath());
        return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /**
     * Float division keeps fractions and the result is capped at 100. Example: 15000 of 60000 ms
     * gives 25.0. A zero total gives 100 for any positive passed time.
     */
    private float progressPercent(int passedTimeMs, long totalDurationMs) {
        return Math.min(((float) passedTimeMs / totalDurationMs) * 100, 100);
    }

    private void onExtractClick(View v) {
        // 500000000 bytes is the size cap handed to the picker. 50 must stay equal to the request
        // code in onActivityResult.
        int maxFileSizeInBytes = 500000000;
        AppUtils.showVideoPickerForFragment(this, 1, maxFileSizeInBytes, 50);
    }

    private void onExtractProgress(int durationMs, Statistics info) {
        // The progress text is a UI update, so it is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.updateProgressText("Processing.." + (int) progressPercent(info.getTime(), durationMs) + "%");
            }
        });
    }

    public static VideoAudioFragment newInstance(SongPickerListener listener, int position) {
        VideoAudioFragment fragment = new VideoAudioFragment();
        fragment.setListener(listener);
        fragment.setPosition(position);
        return fragment;
    }

    private void extractAudio(String filePath) {
        // Read before the job starts so progress can be scaled. A file without duration metadata
        // throws here, before the dialog appears.
        int durationMs = getDurationMs(new File(filePath));
        // Written into the directory loadSongs lists, so a successful run shows up after the
        // reload.
        String mp3FileName = DpAndVideoStatusApp.getInstance().getExtractedSongFolderPath() + File.separator + "Vidsky_" + System.currentTimeMillis() + ".mp3";
        AppUtils.showProgressDialog(B(), 1);
        // The statistics callback is one global setting in mobile-ffmpeg, so each extraction
        // replaces it with one bound to its own duration.
        Config.enableStatisticsCallback(statistics -> onExtractProgress(durationMs, statistics));
        // -q:a 0 asks for the encoder's highest variable-bitrate quality and -map a keeps only
        // audio streams. The .mp3 extension selects the format. A video with no audio stream makes
        // ffmpeg fail, which ends in onFailure.
        FFmpeg.executeAsync(
                new String[]{"-i", filePath, "-q:a", "0", "-map", "a", mp3FileName},
                new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        // 0 is success; any other return code is handled as a failure
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            B().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess();
                                }
                            });
                        } else {
                            B().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFailure(mp3FileName);
                                }
                            });
                        }
                    }

                    private void onSuccess() {
                        dismissProgress();
                        loadSongs();
                    }

                    private void onFailure(String mp3FileName) {
                        // Removes any partial output so a failed extraction never appears in the
                        // list.
                        if (new File(mp3FileName).exists()) {
                            new File(mp3FileName).delete();
                        }
                        VideoAudioFragment.this.dismissProgress();
                        AppUtils.showToast(B(), "Failed to extract audio");
                    }
                });
    }

    private void setListener(SongPickerListener l) {
        this.listener = l;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results are ignored.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK && data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only the first picked item is used: a Uri on Android 10 and above, a file path
                // below.
                Uri uri = Matisse.obtainResult(data).get(0);
                onFileChosen(null, uri);
            } else {
                File videoFile = new File(Matisse.obtainPathResult(data).get(0));
                onFileChosen(videoFile, null);
            }
        }
    }

    @Override
    public void M0() {
        super.M0();
    }

    @Override
    public void X0() {
        super.X0();
    }

    @Override
    public void c1() {
        super.c1();
    }

    /**
     * onPreExecute sets the directory and a fresh list, doInBackground fills it, and onPostExecute
     * shows it. A reload never keeps old rows.
     */
    private class VideoSongLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            File source = new File(DpAndVideoStatusApp.getInstance().getExtractedSongFolderPath());
            // A missing directory leaves the list empty and the empty text visible.
            if (source.isDirectory()) {
                // listFiles gives no ordering guarantee, so rows follow the file system's order.
                File[] all = source.listFiles();
                for (int k = 0; k < all.length; k++) {
                    Objects.requireNonNull(all);
                    try {
                        songs.add(new SongItem(all[k].getName(), all[k].getAbsolutePath(), getDurationMs(all[k]), null, ""));
                    } catch (RuntimeException e) {
                        // A file ffmpeg is still writing has no length yet; the reload after the
                        // extraction lists it.
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            updateEmptyState();
            // Each load builds a new adapter, which copies songs into its own list.
            adapter = new VideoSongAdapter(B(), songs);
            recyclerView.setLayoutManager(new LinearLayoutManager(B()));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DpAndVideoStatusApp.getInstance().setExtractedSongFolderPath(AppUtils.getOrCreateCacheDir(B(), "esong"));
            songs = new ArrayList<>();
        }
    }

    public void updateEmptyState() {
        if (songs.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    public void loadSongs() {
        VideoSongLoadTask task = new VideoSongLoadTask();
        task.execute();

    }

    public void clearAdapterSelection() {
        if (adapter != null)
            adapter.clearSelection();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * selectedPosition -1 means no row is selected. The selected row shows ic_play_icon, every
     * other row ic_pause_icon.
     */
    public class VideoSongAdapter extends RecyclerView.Adapter<VideoSongAdapter.VideoSongViewHolder> {

        private ArrayList<SongItem> songs = new ArrayList<>();
        private int selectedPosition = -1;
        public Context context;

        public VideoSongAdapter(Context context, ArrayList<SongItem> allsong) {
            this.songs.addAll(allsong);
            this.context = context;
        }

        private void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VideoSongViewHolder holder, @SuppressLint("RecyclerView") int position) {
            SongItem local = songs.get(position);
            holder.titleView.setText(AppUtils.stripExtension(local.getName()));
            holder.albumView.setText(AppUtils.formatDurationHms(local.getDuration()));
            holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time because the holder can be rebound to another row after
                    // this listener was set.
                    int currentPosition = holder.getBindingAdapterPosition();
                    // Tapping the selected row again clears the selection and passes true, so the
                    // listener stops the preview.
                    if (selectedPosition == currentPosition) {
                        selectedPosition = -1;
                        listener.playPreview(songs.get(currentPosition).getPath(), true);
                    } else {
                        selectedPosition = holder.getBindingAdapterPosition();
                        listener.playPreview(songs.get(holder.getBindingAdapterPosition()).getPath(), false);
                    }

                    // AppUtils.selectedSongTab holds the tab last passed to setSelectedTab. In the same tab
                    // every row is refreshed so the old row's icon resets. Otherwise only this row
                    // updates and the parent clears the other tab.
                    if (AppUtils.selectedSongTab == VideoAudioFragment.this.position) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemChanged(currentPosition);
                        listener.setSelectedTab(VideoAudioFragment.this.position);
                    }
                }
            });

            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openTrimmer(songs.get(holder.getBindingAdapterPosition()));
                    // Opening the trimmer drops the selection, since the listener stops playback.
                    selectedPosition = -1;
                    notifyDataSetChanged();
                }
            });

            if (selectedPosition == position) {
                holder.playButton.setImageResource(R.drawable.ic_play_icon);
            } else {
                holder.playButton.setImageResource(R.drawable.ic_pause_icon);
            }
        }

        @NonNull
        @Override
        public VideoSongAdapter.VideoSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoSongViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false));
        }

        public class VideoSongViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView albumView;
            private ImageView thumbView;
            private AppCompatImageView playButton;

            public VideoSongViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_audio_name);
                albumView = itemView.findViewById(R.id.tv_audio_album);
                thumbView = itemView.findViewById(R.id.img_cut_cut);
                playButton = itemView.findViewById(R.id.ic_action_play);
            }
        }
    }
}
