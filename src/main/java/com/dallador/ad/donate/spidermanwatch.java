/*
 * Plays the theme video full screen. onCreate loads the tvvideo layout, attaches a MediaController
 * to its VideoView and streams videoUrl. Back finishes this screen and starts the theme screen
 * again.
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

public class spidermanwatch extends Activity {
	String videoUrl = "http://media.example/spiderman.mp4";
	Uri videopath = Uri.parse(videoUrl);

	@Override
	public void onBackPressed() {
		// go back to spiderman.java
		Intent intent = new Intent(spidermanwatch.this, spiderman.class);
		int dallador = 0;
		spidermanwatch.this.finish();
		// The theme screen starts as a new instance, so it has no player and no tune playing.
		spidermanwatch.this.startActivityForResult(intent, dallador); 
		return;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvvideo);
		VideoView video = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);
		video.setVideoURI(videopath);
		// VideoView prepares the stream on its own and begins playing once ready, so start can be
		// called right after setVideoURI.
		video.start();
	}
}
