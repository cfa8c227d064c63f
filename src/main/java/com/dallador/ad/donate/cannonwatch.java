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
 * An example of using MediaController to control VideoView
 */
public class cannonwatch extends Activity {
	String videoUrl = "http://themes.example/cannon.mp4";
	Uri videopath = Uri.parse(videoUrl);

	/**
	 * Back relaunches cannon, since that screen finished itself before opening this one.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(cannonwatch.this, cannon.class);
		finish();
		startActivityForResult(intent, 0);
	}

	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);


		// Make a VideoView to show the video
		VideoView video = findViewById(R.id.VideoView);

		// Use a MediaController to control playback
		MediaController mediaController = new MediaController(this);

		// Anchor the MediaController to the VideoView that it is controlling
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);

		video.setVideoURI(videopath);
		// start may be called before the stream is prepared; VideoView begins playback once it is
		// ready.
		video.start();
	}
	
}
