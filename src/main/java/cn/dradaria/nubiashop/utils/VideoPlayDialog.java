/*
 * Plays a single video full screen in a view built in code: a VideoView centred in a FrameLayout,
 * with a MediaController for play and seek. onCreateView reads the address from the arguments and
 * starts playback, and onDestroyView stops it when the view goes.
 */
package cn.dradaria.nubiashop.utils;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Full-screen player of the home page's videos. The video's address comes in the "load_url"
 * argument; playback starts at once and back closes the player.
 */
public class VideoPlayDialog extends DialogFragment {

    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        videoView = new VideoView(getActivity());
        // A height of WRAP_CONTENT with centre gravity keeps the video vertically centred on the
        // black background.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controller = new MediaController(getActivity());
        // Anchoring places the playback controls over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Without arguments or with an empty address, the player opens black and plays nothing,
        // and no error is shown.
        String url = getArguments() == null ? null : getArguments().getString("load_url");
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            // Stopping here ends playback when the dialog's view is torn down, so audio does not
            // go on after the player is closed.
            videoView.stopPlayback();
        }
        super.onDestroyView();
    }
}
