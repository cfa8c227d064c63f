/*
 * Shows the video screen that the jessicajones screen opens from its watch button. The back button
 * leads back to the jessicajones screen.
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
 * Plays the show's video from videoUrl full screen, with standard playback controls anchored to the
 * VideoView.
 */
public class jessicajoneswatch extends Activity {

   String videoUrl = "http://media.example/jessicajones.mp4";
    /**
     * videopath is parsed once, when the activity is built, so a later change to videoUrl would
     * not change what plays.
     */
    Uri videopath = Uri.parse(videoUrl);



    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, jessicajones.class);
        int dallador = 0;
        finish();
        // The jessicajones screen finished itself before opening this one, so back starts a new
        // copy of it.
        startActivityForResult(intent, dallador);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video=findViewById(R.id.VideoView);
        MediaController mediaController = new
                MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // VideoView can be told to start before the stream is prepared, and it begins playback
        // once ready.
        video.start();
    }

}
