/*
 * Shows the show's video full screen with the tvvideo layout. Back finishes this screen and
 * reopens miamivice.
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
 * Full-screen player that streams the show's video from videoUrl, with media controls anchored to the
 * view.
 */
public class miamivicewatch extends Activity {
	String videoUrl = "http://themes.example/miamivice.mp4";
	/**
	 * Parsed once when the activity is constructed.
	 */
	Uri videopath = Uri.parse(videoUrl);

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this,miamivice.class);
		this.finish();
		startActivityForResult(i,0);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// As on the theme screen, the window feature must be set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvvideo);
		VideoView video = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);
		video.setVideoURI(videopath);
		// Starting right after setVideoURI is allowed; VideoView begins playing once the stream is
		// prepared.
		video.start();
	}
}
