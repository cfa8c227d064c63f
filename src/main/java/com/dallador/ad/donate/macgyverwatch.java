/*
 * Plays one show's video full screen from a fixed URL in a VideoView with playback controls; back
 * finishes it and reopens macgyver.
 */
package com.dallador.ad.donate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class macgyverwatch extends Activity {

    String videoUrl = "http://media.example/macgyver.mp4";
    /**
     * Parsed once from videoUrl at field initialisation, so changing videoUrl afterwards does not
     * affect it.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, macgyver.class);
        finish();
        startActivityForResult(i, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new
                MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start may run before the stream is prepared; VideoView begins playback as soon as it is
        // ready.
        video.start();
    }
}
