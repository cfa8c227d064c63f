/*
 * Plays the show's video full screen with standard media controls. Back finishes this screen and
 * reopens heydude.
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
 * Full-screen player for the show's video, streamed from videoUrl.
 */
public class heydudewatch extends Activity {

	String videoUrl="http://media.example/heydude.mp4";
	Uri videopath = Uri.parse(videoUrl); 

	public void onBackPressed() {
		Intent myIntent = new Intent(this, heydude.class);
		finish();
		startActivityForResult(myIntent, 0);
	}

	/**
	 * The window is made title-free and fullscreen before setContentView. The MediaController is
	 * anchored to the VideoView so its play and seek bar sit over the video. start may follow
	 * setVideoURI directly; playback begins once the stream is ready.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvvideo);

		VideoView video=findViewById(R.id.VideoView);
		MediaController mediaController=new MediaController(this); 
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);
		video.setVideoURI(videopath);
		video.start();

	}

}
