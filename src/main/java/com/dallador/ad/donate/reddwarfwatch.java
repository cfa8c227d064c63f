/*
 * Plays the show's video full screen in a VideoView with standard MediaController buttons,
 * starting playback as soon as the screen is created. Back replaces this screen with a new
 * reddwarf screen.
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
 * Full-screen player for the show's video, streamed from videoUrl. Back returns to reddwarf.
 */
public class reddwarfwatch extends Activity {
    String videoUrl 			    = "http://media.example/reddwarf.mp4";
	/**
	 * Parsed once from videoUrl when the activity object is built, so changing videoUrl later has
	 * no effect.
	 */
	Uri videopath 				= Uri.parse(videoUrl);

	@Override
    public void onBackPressed() {
	    	Intent intent = new Intent(reddwarfwatch.this, reddwarf.class);
			// Finishes this screen and starts a fresh reddwarf rather than returning to an earlier
			// one.
			finish();
			startActivityForResult(intent, 0);  
    	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.tvvideo);
		VideoView video = findViewById(R.id.VideoView);
		
		// set the media controller buttons
		
		MediaController mediaController = new MediaController(this);
		// Anchoring to the VideoView places the controller's buttons over the video.
		mediaController.setAnchorView(video);     
		video.setMediaController(mediaController);

		video.setVideoURI(videopath);
		// start may be called before the stream is prepared; VideoView begins playback once it is
		// ready.
		video.start(); 
	}		
}
