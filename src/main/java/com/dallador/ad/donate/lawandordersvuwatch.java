/*
 * Plays one show's video full screen from a fixed address, with the standard playback controls
 * attached, starting as soon as the screen is created. Back finishes this screen and opens a new
 * lawandordersvu screen, which was finished when this one opened.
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

public class lawandordersvuwatch extends Activity {

    String videoUrl = "http://media.example/lawandordersvu.mp4";

    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed(){
        Intent myIntent = new Intent(lawandordersvuwatch.this, lawandordersvu.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the controls over it.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Playback is requested at once and begins when enough of the stream is ready.
        video.start();
    }

}
