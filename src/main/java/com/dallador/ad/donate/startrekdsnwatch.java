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
 * Full-screen player streaming videoUrl with standard controls; Back finishes it and reopens
 * startrekdsn.
 */
public class startrekdsnwatch extends Activity {
	String videoUrl = "http://media.example/startrekdsn.mp4"; 
	Uri videopath = Uri.parse(videoUrl);

	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(this, startrekdsn.class);
		this.finish();
		this.startActivityForResult(myIntent, 0);
		return;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set activity to fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvvideo);
		VideoView video=findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);

		//Set View to MediaController and pass to video view
		mediaController.setAnchorView(video); 
		video.setMediaController(mediaController);

		//set the Uri and start the video
		video.setVideoURI(videopath);
		video.start();
	}
};
