/*
 * Plays a remote video full screen in a VideoView with the standard media controller, starting
 * right away; back finishes this screen and starts saint again.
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

public class saintwatch extends Activity {
	String videoUrl = "http://media.example/saint.mp4";
	Uri videopath = Uri.parse(videoUrl);
		@Override
	    public void onBackPressed() {
	    	Intent myIntent = new Intent(this, saint.class);
	    	finish();
	    	startActivityForResult(myIntent, 0);
	    	}

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      // requestFeature and the window flags run before setContentView, as required.
	      setContentView(R.layout.tvvideo);
	      VideoView video = findViewById(R.id.VideoView);
	      MediaController mediaController = new MediaController(this);
          // The controller bar is laid out over the video view.
          mediaController.setAnchorView(video);
	      video.setMediaController(mediaController);
	      video.setVideoURI(videopath);
          // VideoView prepares asynchronously and starts playing once the stream is ready.
          video.start();
	}
	}
