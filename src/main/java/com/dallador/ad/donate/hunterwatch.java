/*
 * Full-screen player for the show's video: on create it streams a fixed URI into a VideoView with
 * playback controls, and back finishes it and launches a new hunter screen.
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

public class hunterwatch extends Activity {
    String videoUrl = "http://dallador.example/Hunter.mp4";
    /**
     * Parsed once when the activity is built, from videoUrl above.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(hunterwatch.this, hunter.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onCreate(Bundle utah) {
        super.onCreate(utah);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new
                MediaController(hunterwatch.this);
        // Anchoring places the controls over the video view.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start can be called before the stream is prepared; VideoView plays once preparation
        // completes.
        video.start();
    }
}
