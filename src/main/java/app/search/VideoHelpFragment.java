/*
 * Shows a help overlay with an animated swipe image. A tap anywhere on the overlay is passed to
 * the host activity's backCallback as a back press. Three host activity types are recognised; in
 * any other host the tap does nothing.
 */
package app.search;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dp.status.video.statusvideoimage.ActivityStatusImageDisplay;
import com.dp.status.video.statusvideoimage.ActivityStatusVideoDisplay;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.sky.editor.dpvideo.R;

public class VideoHelpFragment extends Fragment
{
    public static VideoHelpFragment newInstance(){
        return new VideoHelpFragment();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The layout holds the clickable container and the image that carries the animation.
        View view = inflater.inflate(R.layout.video_help_fragment, container, false);
        RelativeLayout layout = view.findViewById(R.id.rl_helpview);

        // below imageview is animated image view
        ImageView imageView = view.findViewById(R.id.imagehelp);

        // below line is to set background
        // resource for animation drawable.
        imageView.setBackgroundResource(R.drawable.swipeanimation);

        // below line is for animation drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();

        // starting the animation.
        animationDrawable.start();

        // The host is checked against each known type in turn, because each activity keeps its own
        // backCallback field. Taps in an unknown host are ignored.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(getActivity() instanceof ActivityStatusImageDisplay) {
                    ((ActivityStatusImageDisplay)getActivity()).backCallback.handleOnBackPressed();
                } else if(getActivity() instanceof VideoPlayViewPagerActivity) {
                    ((VideoPlayViewPagerActivity)getActivity()).backCallback.handleOnBackPressed();
                } else if(getActivity() instanceof ActivityStatusVideoDisplay) {
                    ((ActivityStatusVideoDisplay)getActivity()).backCallback.handleOnBackPressed();
                }
            }
        });
        // The animation has already started by the time the view is returned.
        return view;
    }
}
