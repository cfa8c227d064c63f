/*
 * Streams the show's video fullscreen with standard controls. Its back button starts the show's
 * theme screen fresh and finishes this one.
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
 * Full-screen player for the show's video. It streams from videoUrl and shows the standard playback
 * controls.
 */
public class goodtimeswatch extends Activity {

    String videoUrl = "http://media.example/goodtimes.mp4";
    /**
     * Initialized after videoUrl because field initializers run top to bottom; reordering them
     * would parse a null string.
     */
    Uri videopath= Uri.parse(videoUrl);

    @Override
    public void onBackPressed()
    {
        // A new theme screen is started because the theme screen finished itself when it launched
        // this one.
        Intent myIntent = new Intent(this, goodtimes.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvvideo);

        VideoView video=findViewById(R.id.VideoView);

        MediaController mediaController = new MediaController(this);
        // The controls are attached to the video view and drawn over it.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Calling start before the stream is prepared is allowed; VideoView starts playback once
        // preparation completes.
        video.start();
    }
}
