/*
 * Plays one show's video full screen. Back finishes this screen and reopens thefactsoflife, whose
 * watch button does the reverse, so the two replace each other instead of stacking.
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
 * Plays the video from videoUrl full screen with standard playback controls.
 */
public class thefactsoflifewatch extends Activity {

    /**
     * Parsed into videopath when the activity is constructed, so a later change to videoUrl would
     * not affect playback.
     */
    String videoUrl = "http://media.example/thefactsoflife.mp4";
    Uri videopath = Uri.parse(videoUrl);

    /**
     * Replaces this screen with the show screen instead of returning to the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, thefactsoflife.class);
        final int result = 0;
        finish();
        startActivityForResult(intent, result);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);

        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Playback starts as soon as VideoView has prepared the stream.
        video.start();
    }
}
