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
 * Full-screen player for the theme video, streamed from videoUrl.
 */
public class peeweesplayhousewatch extends Activity {

    String  videoUrl = "http://media.example/peeweesplayhouse.mp4";
    Uri    videopath = Uri.parse(videoUrl);


    // When hit back, return to the show screen
    @Override
    public void onBackPressed()
    {
        // Back reopens the show screen instead of popping the stack, because that screen finished
        // itself before starting this one.
        Intent myIntent = new Intent(this, peeweesplayhouse.class);
        int dallador=0;

        finish();
        startActivityForResult(myIntent, dallador);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /** set view to fullscreen */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before setContentView, like the feature request above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /** set our layout for this class */
        setContentView(R.layout.tvvideo);

        /** Find the video playing control in our layout */
        VideoView video=findViewById(R.id.VideoView);

        /** Show the controller on the screen. It will go away automatically */
        MediaController mediaController = new MediaController(this); //our controller for the video
        mediaController.setAnchorView(video); //anchor the controller to the video

        /** Attach the controller and load the video */
        video.setMediaController(mediaController);
        // VideoView prepares asynchronously. Calling start before it is ready is remembered, and
        // playback begins once the stream is prepared.
        video.setVideoURI(videopath); //point our videoplayer to the path of the video file
        video.start(); //automatically start the video on load
    }


}
