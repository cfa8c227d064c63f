/*
 * Plays the theme's video full screen: onCreate hides the title and status bar, attaches a
 * MediaController anchored to the VideoView, sets the stream Uri and starts playback. Back
 * finishes this screen and opens a new thirtysomething screen.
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
 * Full-screen player for the theme's video, streamed from videoUrl.
 */
public class thirtysomethingwatch extends Activity {
	
	String videoUrl="http://themes.example/thirtysomething.mp4";
	/**
	 * Built from videoUrl once at construction; changing videoUrl afterwards does not change what
	 * plays.
	 */
	Uri videopath = Uri.parse( videoUrl );

	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent (this, thirtysomething.class);
		// Finishing first takes this screen off the stack before the theme screen opens.
		finish();
		startActivityForResult (myIntent, 0);
	}
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 	requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.tvvideo);

	    final VideoView video = findViewById(R.id.VideoView);
	   
	    MediaController mediaController = new MediaController(this);
	    mediaController.setAnchorView(video);
	    video.setMediaController(mediaController);
	    video.setVideoURI(videopath);
	    video.start();
	    }

	}
