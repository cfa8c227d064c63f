/*
 * Streams one video full-screen into a VideoView with standard MediaController controls, starting
 * as soon as the screen is built.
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

public class laverneshirleywatch extends Activity {

    String videoUrl = "http://media.example/LaverneandShirley.mp4";
     /**
      * Built once when the activity object is created, so later changes to videoUrl are not picked
      * up.
      */
     Uri videopath = Uri.parse(videoUrl);

    /**
     * Starts the audio screen again instead of returning to it, since that screen finished itself
     * before opening this one.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(this, laverneshirley.class);
        this.finish();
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
        final VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the controls over the video.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start may come before the stream is prepared; VideoView begins playing once it is ready.
        video.start();
    }
}
