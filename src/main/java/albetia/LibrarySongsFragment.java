package albetia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dp.status.video.AppUtils;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;

/**
 * Lists every audio entry MediaStore reports on external storage, with album art. position is this
 * page's tab index.
 */
public class LibrarySongsFragment extends androidx.fragment.app.f_2 {
    private int position;
    private SongPickerListener listener;
    private LibrarySongAdapter adapter;

    private ContentResolver resolver;
    private Cursor cursor;
    private Uri mediaUri;
    /**
     * Each song's art URI is this base with the album id appended, e.g. album id 12 gives
     * .../albumart/12.
     */
    private Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    private ArrayList<SongItem> songs = new ArrayList<>();
    private RecyclerView songList;

    private TextView messageText;
    private ImageView errorImage;
    private ConstraintLayout errorLayout;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.music_list_fragment, container, false);
        errorLayout = root.findViewById(R.id.constraint_error);
        errorImage = root.findViewById(R.id.error_image);
        messageText = root.findViewById(R.id.txtfragment);
        TextView retry = root.findViewById(R.id.buttonretry);
        retry.setOnClickListener(v -> onRetryClick(v));

        songList = root.findViewById(R.id.rv_audio_list);
        songList.setLayoutManager(new LinearLayoutManager(B()));

        // The query runs on each view creation.
        new LibrarySongsFragment.LibrarySongLoadTask().execute();

        return root;
    }

    @Override
    public void M0() {
        super.M0();
    }

    /**
     * Hides the error panel, shows the list again and runs the query again.
     */
    private void onRetryClick(@NonNull View v) {
        errorLayout.setVisibility(View.GONE);
        songList.setVisibility(View.VISIBLE);
        LibrarySongsFragment.LibrarySongLoadTask libSongsTask = new LibrarySongsFragment.LibrarySongLoadTask();
        libSongsTask.execute();
    }

    public static LibrarySongsFragment newInstance(SongPickerListener listener, int position) {
        LibrarySongsFragment fragment = new LibrarySongsFragment();
        fragment.setListener(listener);
        fragment.setPosition(position);
        return fragment;
    }

    private void setListener(SongPickerListener l) {
        this.listener = l;
    }

    /**
     * Acts only when nothing was found: it hides the list and shows the error panel.
     */
    public void showEmptyState() {
        if (songs.size() == 0) {
            errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
            messageText.setText(R.string.audio_not_found);
            songList.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void clearAdapterSelection() {
        if (adapter != null)
            adapter.clearSelection();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private class LibrarySongLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // The query runs in doInBackground, keeping content resolver I/O off the main thread.
            resolver = B().getContentResolver();
            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column. getColumnIndexOrThrow throws
            // IllegalArgumentException if a column used below is missing.
            cursor = resolver.query(mediaUri, null, null, null, null);
            // A null cursor leaves songs empty, so onPostExecute shows the empty state.
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                // MediaStore reports DURATION in milliseconds, the unit openTrimmer compares
                // against.
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // DATA is a file path, which playPreview hands to MediaPlayer.setDataSource.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                Uri artworkContentUri = ContentUris.withAppendedId(albumArtUri, albumId);
                songs.add(new SongItem(name, path, duration, artworkContentUri, albumName));
            }
            cursor.close();
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            showEmptyState();
            adapter = new LibrarySongAdapter(B(), songs);
            songList.setAdapter(adapter);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each load lists the songs afresh, so a view made again shows each song once.
            songs = new ArrayList<>();
        }
    }

    public class LibrarySongAdapter extends RecyclerView.Adapter<LibrarySongAdapter.LibrarySongViewHolder> {

        /**
         * The adapter keeps its own copy, so rows change only when a new adapter is set.
         */
        private ArrayList<SongItem> songs = new ArrayList<>();
        private int selectedPosition = -1;
        public Context context;

        public LibrarySongAdapter(Context context, ArrayList<SongItem> allsong) {
            this.context = context;
            this.songs.addAll(allsong);
        }

        private void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (songs != null)
                return songs.size();
            else
                return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull LibrarySongViewHolder holder, int position) {
            SongItem local = songs.get(position);
            holder.titleView.setText(local.getName());
            holder.albumView.setText(local.getAlbum());
            holder.albumView.setMaxLines(1);
            // Art is requested only when there is a URI. Any exception from the request is
            // swallowed so one bad row doesn't stop binding.
            if (songs.get(position).getArtUri() != null) {
                try {
                    Glide.with(context).load(local.getArtUri()).centerCrop().into(holder.albumArtView);
                } catch (Exception e) {
                    e.toString();
                }
            }

            if (selectedPosition == position) {
                holder.playButton.setImageResource(R.drawable.ic_play_icon);
            } else {
                holder.playButton.setImageResource(R.drawable.ic_pause_icon);
            }

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int currentPosition = holder.getBindingAdapterPosition();
                    // Tapping the selected row again clears the selection and passes true, so the
                    // listener stops the preview.
                    if (selectedPosition == currentPosition) {
                        selectedPosition = -1;
                        listener.playPreview(songs.get(currentPosition).getPath(), true);
                    } else {
                        selectedPosition = holder.getLayoutPosition();
                        listener.playPreview(songs.get(selectedPosition).getPath(), false);
                    }


                    // The same tab as the last selection refreshes all rows to reset the old icon.
                    // Otherwise only this row updates and the parent clears the other tab.
                    if (AppUtils.selectedSongTab == LibrarySongsFragment.this.position) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemChanged(currentPosition);
                        listener.setSelectedTab(LibrarySongsFragment.this.position);
                    }
                }
            });
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opening the trimmer drops the selection, and the listener stops playback
                    // first.
                    listener.openTrimmer(songs.get(holder.getLayoutPosition()));
                    selectedPosition = -1;
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public LibrarySongAdapter.LibrarySongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LibrarySongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, parent, false));
        }

        private class LibrarySongViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView albumView;
            private ImageView playButton;
            private ImageView albumArtView;
            private ImageView menuButton;

            LibrarySongViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_audio_name);
                albumView = itemView.findViewById(R.id.tv_audio_album);
                playButton = itemView.findViewById(R.id.ic_action_play);
                albumArtView = itemView.findViewById(R.id.ic_background_image);
                menuButton = itemView.findViewById(R.id.img_cut_cut);
            }
        }
    }
}
