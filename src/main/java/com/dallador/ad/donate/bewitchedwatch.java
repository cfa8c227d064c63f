/*
 * Plays the show's video full-screen: a VideoView streams the fixed URL under a MediaController,
 * and the back key returns to bewitched.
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

public class bewitchedwatch extends Activity {
    String videoUrl = "http://media.example/bewitched.mp4";
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(this, bewitched.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        final VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(bewitchedwatch.this);

        // Anchoring places the controller's playback bar over the video view.
        mediaController.setAnchorView(video);

        video.setMediaController(mediaController);
        video.setVideoURI(videopath);

        // VideoView defers this start until the stream is prepared.
        video.start();
    }
}
