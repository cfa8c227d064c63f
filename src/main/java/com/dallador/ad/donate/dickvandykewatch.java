/*
 * Plays a show's video fullscreen by streaming the address in videopath into a VideoView with
 * media controls, and on back finishes and reopens dickvandyke.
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

public class dickvandykewatch extends Activity {
    String videoUrl ="http://media.example/DickVanDykeShow.mp4";
    Uri videopath = Uri.parse(videoUrl);
    @Override
    public void onBackPressed() {
        // Back finishes this screen and launches dickvandyke again rather than returning through
        // the task stack, so the detail screen runs a fresh onCreate.
        Intent myIntent = new Intent(this, dickvandyke.class);
        finish();
        startActivityForResult(myIntent, 0);
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the VideoView places its play, pause and seek bar over the
        // video.
        mediaController.setAnchorView(video);
        // Set video link (mp4 format )
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start requests playback, which begins once the streamed video is prepared.
        video.start();
    }
}
