/*
 * Streams the show's video full screen in a VideoView with standard media controls. The back key
 * finishes this screen and starts a new scrubs screen.
 */
package com.dallador.ad.donate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class scrubswatch extends Activity  {
	String videoUrl = "http://media.example/Scrubs.mp4";
	/**
	 * Parsed when the activity object is built, using videoUrl as it was initialized.
	 */
	Uri videopath = Uri.parse(videoUrl);

	public void onBackPressed() {
		Intent intent = new Intent(this, scrubs.class);
		finish();
		startActivityForResult(intent, 0);
	}
	
	@SuppressLint("NewApi")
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
		// Called before the stream is prepared; VideoView starts playback once it is ready.
		video.start();


	}
	
	
}
