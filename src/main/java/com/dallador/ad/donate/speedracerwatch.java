/*
 * Plays the show's video full screen from videoUrl in a VideoView with MediaController controls.
 * Playback starts as soon as the screen is created, and back closes this screen and reopens
 * speedracer.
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

public class speedracerwatch extends Activity 
{


	@Override
    public void onBackPressed() {

        // finish() runs before starting speedracer, so back never returns to this video and
        // speedracer is created fresh.
        Intent SpeedIntent = new Intent(this, speedracer.class);
        final int result = 0;
        finish();
        startActivityForResult(SpeedIntent, result);
    }
	
	
	
	String videoUrl = "http://media.example/speedracer.mp4";
	/**
	 * Built at field initialization, so it depends on videoUrl being declared on the line above.
	 */
	Uri videopath = Uri.parse(videoUrl);
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar on oncreate
        setContentView(R.layout.tvvideo);
        
        
        
        final VideoView video = findViewById(R.id.VideoView);
        
        MediaController mediaController = new MediaController(this);
        // Anchors the controls to the video view so they show over it.
        mediaController.setAnchorView(video);
        
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        video.start();



    }}
