/*
 * Plays this show's video full screen from a fixed URL with a VideoView and playback controls.
 * Back finishes it and opens a new voyagetothebottom screen.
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

public class voyagetothebottomwatch extends Activity
{
	String videoUrl = "http://media.example/voyagetothebottom.mp4";
	/**
	 * Parsed once when the activity is constructed.
	 */
	Uri videopath = Uri.parse(videoUrl);
	@Override
	public void onBackPressed()
	{
		
        Intent myIntent = new Intent(this, voyagetothebottom.class);
        int ResultCodes = 0;
        finish();
        startActivityForResult(myIntent, ResultCodes);
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvvideo);
		
		VideoView video = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		// The control bar is anchored over the video view.
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);
		video.setVideoURI(videopath);
		// Right after setVideoURI. VideoView begins playback when the stream is prepared.
		video.start();
	}
}
