/*
 * Streams the show's video full screen in a VideoView with MediaController playback buttons, and
 * playback is requested as soon as the screen is created. Pressing back swaps this screen for a
 * new rhoda screen.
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
 * Full-screen video screen that streams videoUrl for the show. Back goes to rhoda.
 */
public class rhodawatch extends Activity {
    String videoUrl 			    = "http://media.example/rhoda.mp4";
	/**
	 * Parsed from videoUrl once, when the activity object is constructed, so later changes to
	 * videoUrl are not picked up.
	 */
	Uri videopath 				= Uri.parse(videoUrl);

	@Override
    public void onBackPressed() {
	    	Intent intent = new Intent(rhodawatch.this, rhoda.class);
			// Finishes this screen and opens a new rhoda instead of returning to an earlier one.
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
		// The controller is anchored to the VideoView, so its buttons appear over the video.
		mediaController.setAnchorView(video);     
		video.setMediaController(mediaController);

		video.setVideoURI(videopath);
		// Called before preparation finishes; VideoView starts playing once the stream is ready.
		video.start(); 
	}		
}
