package app.statusui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dp.status.video.model.VideoDownlodModel;
import com.sky.editor.dpvideo.R;

/**
 * Shows one status image from a VideoDownlodModel and hides the progress layout once loading
 * succeeds.
 */
public class StatusImageViewer extends androidx.fragment.app.f_2 {
    private VideoDownlodModel model;
    private Uri imageUri;

    public StatusImageViewer() {
    }

    /**
     * The model is kept in a field, not in the arguments bundle, so only instances created here
     * have it set.
     */
    public static synchronized StatusImageViewer newInstance(VideoDownlodModel videoDownlodModel) {
        StatusImageViewer statusImageViewer = new StatusImageViewer();
        statusImageViewer.setModel(videoDownlodModel);
        return statusImageViewer;
    }

    private void setModel(VideoDownlodModel videoDownlodModel) {
        model = videoDownlodModel;
    }

    @Override
    public void H0(Bundle savedInstanceState) {
        super.H0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_image_player, container, false);
        // onCreateView needs model to be non-null here.
        imageUri = model.getDATA();

        ImageView imageView = view.findViewById(R.id.img_status_view);
        LinearLayout progressLayout = view.findViewById(R.id.ll_downloadProgress);

        Glide.with(this).load(imageUri)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Only a successful load hides the progress layout; after a failed load it
                        // stays visible.
                        progressLayout.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(imageView);

        return view;

    }

    @Override
    public void c1() {
        super.c1();
    }

    @Override
    public void d1(Bundle outState) {
        super.d1(outState);
        // This runs after super.d1, so anything that call put in outState is removed as well.
        outState.clear();
    }

}
