/*
 * Plays the show's video full screen from a remote address with standard playback controls, and
 * returns to the tjhooker screen when back is pressed.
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

public class tjhookerwatch extends Activity {
	String videoUrl = "http://media.example/tjhooker.mp4";
	/**
	 * Built from videoUrl once, when the object is created; a later change to videoUrl is not
	 * picked up.
	 */
	Uri videopath = Uri.parse(videoUrl);
	@Override
	public void onBackPressed (){
		Intent intent = new Intent(this, tjhooker.class);
		finish();
		startActivityForResult(intent, 0);
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvvideo);

		final VideoView video = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);
		video.setVideoURI(videopath);
		// VideoView prepares on its own; a start made before it is ready is kept and playback
		// begins once it can.
		video.start();
	}
}
