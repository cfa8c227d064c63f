/*
 * Streams a remote video full screen in a VideoView with a standard MediaController attached for
 * pause and seek. Back finishes this screen and opens oddcouple in its place.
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

public class oddcouplewatch extends Activity {

    String videoUrl = "http://themes.example/OddCouple.mp4";
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed()
    {


        Intent intent = new Intent(this, oddcouple.class);
        int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvvideo);

        // The controller is anchored to the video view so it shows over it. start is called at
        // once, and playback begins when the stream has been prepared.
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        video.start();


    }



}
