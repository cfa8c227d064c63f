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
 * Full-screen player for the show's video, streamed from videoUrl with playback controls.
 */
public class martinwatch extends Activity {

	String videoUrl = "http://media.example/martin.mp4";
	Uri videopath = Uri.parse(videoUrl);

	@Override
	public void onBackPressed() {
		// Go back to the last page
		Intent intent = new Intent(this, martin.class);
		// Finishes this screen and starts a new martin instead of returning to the previous one.
		martinwatch.this.finish();
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make the layouyt full screen without menu bars at top etc.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvvideo);

		// Initialize video view
		VideoView video = findViewById(R.id.VideoView);

		// Create controller
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);

		// Set properties
		video.setMediaController(mediaController);
		// The URI must be set before start; playback begins once the stream is prepared.
		video.setVideoURI(videopath);
		video.start();
	}
}
