package com.solvavel.navra_bayko_jokes.dialogs;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solvavel.navra_bayko_jokes.R;

/**
 * Plays a downloaded video post. The "uri" argument is the post's image name; the file is that name
 * plus ".mp4" in the "Marathi Jokes" folder of external storage.
 */
public class KattaVideoDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.katta_video_dialog, container, false);
        String path = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes/" + getArguments().getString("uri") + ".mp4";
        VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.start();
        return view;
    }
}
