package app.videogallery;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.videoplayer.DownloadedVideoPlayViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sky.editor.dpvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the app's saved videos in a two-column grid. Videos are read from MediaStore on API 29 and
 * later and from the file system below that.
 */
public class VideoGalleryFragment extends androidx.fragment.app.f_2 {
    private RecyclerView recyclerView;
    private TextView retryButton;
    private ConstraintLayout errorLayout;
    private TextView errorText;
    private ImageView errorImage;
    private List<VideoDownlodModel> videos;

    private androidx.activity.result.ActivityResultLauncher<androidx.activity.result.IntentSenderRequest> deleteLauncher;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.mygalleryfragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = view.findViewById(R.id.mRecycleview);
        this.errorLayout = view.findViewById(R.id.constraint_error);
        this.errorText = view.findViewById(R.id.txtfragment);
        this.errorImage = view.findViewById(R.id.error_image);
        // The span count of 2 matches the half-screen thumbnail width set in onBindViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.B(), 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.retryButton = view.findViewById(R.id.buttonretry);

        this.retryButton.setOnClickListener(v -> onRetryClicked(v));
        this.loadVideos();
        // The launcher is registered here and read only when a delete is confirmed. Deletes happen
        // after the view is created, so the field is set by then.
        this.deleteLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult(), r -> consumeResult(r));
    }

    private void onRetryClicked(View v) {
        this.errorLayout.setVisibility(View.GONE);
        this.loadVideos();
    }

    private static void consumeResult(androidx.activity.result.ActivityResult result) {
        result.getData();
    }

    /**
     * Deletes directly when allowed. Otherwise it starts a user confirmation on API 29 and later.
     * Below API 29, or with a plain SecurityException on API 29, nothing is launched and the
     * exception is swallowed.
     */
    public void deleteVideo(androidx.activity.result.ActivityResultLauncher<androidx.activity.result.IntentSenderRequest> launcher, Uri uri) {
        ContentResolver contentResolver = this.B().getContentResolver();
        try {
            contentResolver.delete(uri, null, null);
        } catch (SecurityException exception) {
            // Media the app does not own needs the user's confirmation before it can be deleted
            PendingIntent pendingIntent = null;
            // From API 30, createDeleteRequest builds the confirmation for any URI, without
            // needing the recoverable exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> collection = new ArrayList<>();
                collection.add(uri);
                pendingIntent = MediaStore.createDeleteRequest(contentResolver, collection);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    exception instanceof RecoverableSecurityException) {
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) exception;
                RemoteAction userAction = DeleteActionHelper
                        .getDeleteAction(recoverableSecurityException);
                pendingIntent = userAction.getActionIntent();
            }
            // Stays null when neither branch applied, so no request is sent.
            if (pendingIntent != null) {
                IntentSender intentSender = pendingIntent.getIntentSender();
                androidx.activity.result.IntentSenderRequest senderRequest =
                        new androidx.activity.result.IntentSenderRequest.Builder(intentSender).build();
                launcher.launch(senderRequest);
            }
        }
    }

    /**
     * Returns only videos whose bucket (folder) display name equals bucketName, newest modification
     * first.
     */
    public ArrayList<VideoDownlodModel> loadVideosFromMediaStore(String bucketName) {
        ArrayList<VideoDownlodModel> list = new ArrayList<>();
        String[] selectionArgs = new String[]{bucketName};
        String[] projection = {BaseColumns._ID, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME};

        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The column order in the projection fixes the indices used below. Index 3 is
        // DISPLAY_NAME.
        final android.database.Cursor cursor = B().getContentResolver()
                .query(collection, projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?",
                        selectionArgs, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
        while (cursor.moveToNext()) {
            VideoDownlodModel videoModel = new VideoDownlodModel();
            Uri videoUri = videoUri(cursor);
            videoModel.setDATA(videoUri);
            String displayName = cursor.getString(3);
            videoModel.setTitle(displayName);
            list.add(videoModel);
        }
        return list;
    }

    /**
     * Accepts .mp4 files of at least 1 KiB (1023 bytes / 1024 = 0, skipped), then reverses the
     * listing order. A null listFiles result gives an empty list.
     */
    public List<VideoDownlodModel> loadVideosFromFiles(File fileDir) {
        ArrayList<VideoDownlodModel> list = new ArrayList<>();
        File[] files = fileDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The extension test is case-insensitive, so "clip.MP4" is included.
                if (file.getAbsolutePath().toLowerCase().endsWith(".mp4") &&
                        file.length() / 1024 > 0) {
                    VideoDownlodModel videoModel = new VideoDownlodModel();
                    videoModel.setDATA(Uri.fromFile(file));
                    videoModel.setTitle(file.getName());
                    list.add(videoModel);
                }
            }

        }
        reverseList(list);
        return list;
    }

    private static Uri videoUri(android.database.Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    private void reverseList(ArrayList<VideoDownlodModel> videoList) {
        try {
            if (videoList != null && videoList.size() > 0) {
                Collections.reverse(videoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list, rebuilds the adapter and shows the empty-album message when nothing is
     * found. Any failure is only printed.
     */
    public void loadVideos() {
        final String albumFolder = "VidSky";
        try {
            // From API 29, videos are read through MediaStore instead of a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                videos = loadVideosFromMediaStore(albumFolder);
            } else {
                try {
                    File fileDir = AppUtils.getVideoDirectory();
                    videos = new ArrayList<>();
                    videos = loadVideosFromFiles(fileDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Comparing the second title to the first gives a case-insensitive,
            // reverse-alphabetical order. This final order replaces the query or listing order.
            Collections.sort(videos, new Comparator<VideoDownlodModel>() {
                @Override
                public int compare(VideoDownlodModel videoModel1,
                                   VideoDownlodModel videoModel2) {
                    String downloadedTitle1 = videoModel2.getTitle();
                    String downloadedTitle2 = videoModel1.getTitle();
                    return downloadedTitle1.compareToIgnoreCase(downloadedTitle2);
                }
            });
            VideoGridAdapter videoGridAdapter = new VideoGridAdapter(this.B(), videos);
            this.recyclerView.setAdapter(videoGridAdapter);
            if (videos.size() == 0) {
                this.showError(this.getResources().getString(R.string.albumisempty));
            } else {
                // INVISIBLE rather than GONE, so the error layout keeps its space.
                this.errorLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showError(String errorMessage) {
        this.errorImage.setImageResource(R.drawable.ic_error_album_use);
        this.errorText.setText(errorMessage);
        this.errorLayout.setVisibility(View.VISIBLE);
    }

    private void openPlayer(int pos) {
        // The player gets the same list through a static field, so pos indexes into exactly this
        // list.
        DpAndVideoStatusApp.downloadedVideos = videos;
        Intent videoPlayIntent =
                new Intent(this.B(), DownloadedVideoPlayViewPager.class);
        videoPlayIntent.putExtra("position", pos);
        this.startActivity(videoPlayIntent);
    }

    /**
     * Holds the fragment's list by reference, so removals here also change what openPlayer shares.
     */
    private class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<VideoDownlodModel> videos;

        private VideoGridAdapter(Context context, List<VideoDownlodModel> videos) {
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            return this.videos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            VideoViewHolder vh = (VideoViewHolder) holder;
            // Half the physical screen width, one cell per column of the two-span grid.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            vh.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(width,
                    (int) VideoGalleryFragment.this.getResources()
                            .getDimension(R.dimen.twofivezero)));
            vh.thumbnail.setImageURI(videos.get(position).getDATA());
            vh.thumbContainer.setBackgroundColor(AppUtils.randomTransparentColor());

            // Both listeners capture the position at bind time, and notifyDataSetChanged after a
            // delete rebinds them.
            vh.thumbnail.setOnClickListener(v -> onItemClicked(position, v));
            vh.deleteButton.setOnClickListener(v -> showDeleteDialog(position, v));
        }

        private void onItemClicked(int position, View v) {
            openPlayer(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.watchhistoryitem, parent, false);
            return new VideoViewHolder(view);
        }

        private void showDeleteDialog(int position, View v) {
            final AlertDialog alertDialog =
                    new AlertDialog.Builder(VideoGalleryFragment.this.B()).create();
            alertDialog.setTitle(getResources().getString(R.string.delete));
            alertDialog.setMessage(getResources().getString(R.string.areyousure));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                    (dialog, which) -> deleteItem(position, dialog, which));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    (dialog, which) -> dismissDialog(dialog, which));
            alertDialog.show();
        }

        private void deleteItem(int position, DialogInterface dialog, int which) {
            dialog.dismiss();
            try {
                // On API 29 and later, deleteVideo may need user confirmation for media the app
                // does not own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deleteVideo(deleteLauncher, videos.get(position).getDATA());
                } else {
                    Uri uri = videos.get(position).getDATA();
                    // Entries listed from the file system carry file:// URIs, which a ContentResolver cannot delete
                    if ("file".equals(uri.getScheme())) {
                        new File(uri.getPath()).delete();
                    } else {
                        VideoGalleryFragment.this.B().getContentResolver().delete(uri,
                                null, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            videos.remove(position);
            notifyDataSetChanged();
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private class VideoViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbnail;
            private final FrameLayout thumbContainer;
            private ImageView deleteButton;

            private VideoViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.thumb_view);
                this.thumbContainer = itemView.findViewById(R.id.fl_video_thumb);
                this.deleteButton = itemView.findViewById(R.id.iv_delete);
            }
        }
    }
}
