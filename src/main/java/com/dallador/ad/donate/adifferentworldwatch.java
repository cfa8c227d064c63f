/*
 * Full-screen screen that streams one mp4 into a VideoView, with a MediaController for play, pause
 * and seek. Back finishes it and reopens adifferentworld.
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

public class adifferentworldwatch extends Activity{
    String videoUrl = "http://media.example/adifferentworld.mp4";
    /**
     * Parsed once per instance and handed to setVideoURI.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed()
    {
        Intent myIntent = new Intent(this, adifferentworld.class);
        this.finish();
        this.startActivityForResult(myIntent, 0);


    }


    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);




        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start() before the stream is ready only marks playback as wanted; VideoView begins once
        // it is prepared.
        video.start();



    }


}
