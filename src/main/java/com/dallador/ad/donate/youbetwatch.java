/*
 * Opens the show's video screen: onCreate sets up the full-screen VideoView and starts streaming
 * immediately. Back finishes this screen and starts a fresh youbet screen.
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
 * Plays the show's video full screen from videoUrl, with standard playback controls anchored to the
 * view.
 */
public class youbetwatch extends Activity {

    String videoUrl = "http://media.example/YouBetYourLife.mp4";
    /**
     * Parsed from videoUrl when the object is created, so later changes to videoUrl do not reach
     * playback.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(this, youbet.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);
        MediaController vidControl = new MediaController(this);
        vidControl.setAnchorView(video);
        video.setMediaController(vidControl);
        video.setVideoURI(videopath);
        // VideoView waits for the stream to be prepared before it plays, so starting right after
        // setVideoURI is enough.
        video.start();
    }
}
