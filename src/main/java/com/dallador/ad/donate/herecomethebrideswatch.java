/*
 * Shows the theme video full screen in a VideoView, with a MediaController for playback controls,
 * and starts it from onCreate; back reopens herecomethebrides.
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

public class herecomethebrideswatch extends Activity {
	String videoUrl = "http://media.example/herecomethebrides.mp4";
	/**
	 * Built from videoUrl at construction time, so the address is changed through videoUrl.
	 */
	Uri videopath = Uri.parse(videoUrl);
		
	@Override  
	public  void onBackPressed() {
	   // Finishes this screen and starts herecomethebrides anew.
	   Intent myIntent = new Intent(herecomethebrideswatch.this, herecomethebrides.class);
	    this.finish();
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
	        mediaController.setAnchorView(video);
	        video.setMediaController(mediaController);
	        video.setVideoURI(videopath);   
	        // Calling start right after setVideoURI is allowed; VideoView waits for preparation
	        // before it plays.
	        video.start();
}
}
