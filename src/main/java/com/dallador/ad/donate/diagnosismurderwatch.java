/*
 * Streams the show's video full screen through a VideoView with a MediaController; Back replaces
 * this screen with the show's main screen.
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
 * Full-screen player for the diagnosismurder video, streamed from videoUrl.
 */
public class diagnosismurderwatch extends Activity {

    String videoUrl = "http://media.example/diagnosismurder.mp4";
    /**
     * Parsed from videoUrl during field initialisation, so changing the address means editing
     * videoUrl only.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed(){

        // Goes back to the show's main screen and closes this one.
        Intent myIntent = new Intent(this, diagnosismurder.class);
        finish();
        startActivityForResult(myIntent, 0);
        return;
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
        // Anchoring places the playback controls over the video.
        mediaController.setAnchorView(video);

        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // VideoView starts playback once the stream is prepared, even though start is called
        // straight after setVideoURI.
        video.start();



    }
}
