/*
 * Streams one title's video full screen: onCreate removes the title bar, loads tvvideo, gives the
 * VideoView a MediaController and starts videopath right away. Back finishes this screen and
 * reopens ncisneworleans.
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

@SuppressWarnings("all")

public class ncisneworleanswatch extends Activity {
	String videoUrl = "http://media.example/ncisno.mp4";
	/**
	 * Built once at construction from videoUrl, so later changes to videoUrl are not seen.
	 */
	Uri videopath = Uri.parse(videoUrl);

	@Override
	public void onBackPressed() {
		Intent myIntent = null;

		myIntent = new Intent(ncisneworleanswatch.this, ncisneworleans.class);
		finish();
		startActivityForResult(myIntent, 0);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs to precede setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvvideo);

		VideoView video = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);

		video.setVideoURI(videopath);
		video.start();
	}
}
