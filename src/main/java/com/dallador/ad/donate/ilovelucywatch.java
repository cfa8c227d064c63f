/*
 * Full-screen player for the show's video: on create it streams a fixed URI into a VideoView with
 * playback controls, and back finishes it and launches a new ilovelucy screen.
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

public class ilovelucywatch extends Activity {
    String videoUrl = "http://dallador.example/ILoveLucy.mp4";
    /**
     * Parsed once when the activity object is built, from videoUrl above.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(ilovelucywatch.this, ilovelucy.class);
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
                MediaController(ilovelucywatch.this);
        // Anchoring positions the playback controls over the video view.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start may run before the stream is prepared; VideoView begins playback once preparation
        // completes.
        video.start();
    }
}
