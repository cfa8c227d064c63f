/*
 * Opened by the watch button on stelsewhere; once the screen is built it hands the stream to a
 * VideoView with a MediaController attached and starts it, and back reopens stelsewhere.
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

/**
 * Full-screen player that streams the theme video from videoUrl with standard playback controls.
 */
public class stelsewherewatch extends Activity {
    String videoUrl = "http://dallador.example/stelsewhere.mp4";
    /**
     * Parsed once from videoUrl when the activity object is constructed.
     */
    Uri videopath = Uri.parse(videoUrl);


    /**
     * Finishes this screen and starts a new stelsewhere in its place.
     */
    @Override
    public void onBackPressed () {
        Intent myIntent = new Intent(stelsewherewatch.this, stelsewhere.class);
        int requestCode = 0;
        finish();
        startActivityForResult(myIntent, requestCode);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);


        MediaController mediaController = new MediaController(this);
        // Anchoring places the control bar over the video view.
        mediaController.setAnchorView(video);

        video.setMediaController(mediaController);
        video.setVideoURI(videopath);

        video.start();

    }


}
