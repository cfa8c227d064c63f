/*
 * Streams the show's video full screen in a VideoView with on-screen playback controls, and Back
 * closes this page and reopens mistered.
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

public class misteredwatch extends Activity{
    String videoUrl = "http://dallador.example/MrEd.mp4";
    /**
     * Field initializers run in order, so videoUrl is already set when it is parsed here.
     */
    Uri videopath = Uri.parse(videoUrl);

    public void onBackPressed() {
        Intent i = new Intent(misteredwatch.this, mistered.class);
        finish();
        startActivityForResult(i, 0);
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Called before the stream is prepared; VideoView remembers the request and begins
        // playback once preparation finishes.
        video.start();
    }

}
