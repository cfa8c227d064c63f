/*
 * Plays the Lassie video full screen by streaming it from a fixed address into a VideoView with a
 * MediaController. Back replaces this screen with the lassie screen.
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

public class lassiewatch extends Activity {

    String videoUrl = "http://media.example/Lassie.mp4";
    Uri videopath=Uri.parse(videoUrl);


    @Override
    public void onBackPressed() {

        Intent myIntent = new Intent(lassiewatch.this, lassie.class);
        lassiewatch.this.finish();
        startActivityForResult(myIntent, 0);
    }

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvvideo);



        VideoView video = findViewById(R.id.VideoView);
        // The controller is anchored to the video view so its play and seek bar appear over it.
        // start asks for playback as soon as the stream is ready, without waiting for a tap.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        video.start();


    }




    }
