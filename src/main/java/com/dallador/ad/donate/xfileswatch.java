/*
 * Full-screen screen that streams the show's video from a network address in a VideoView with
 * standard playback controls; back closes it and starts a fresh xfiles screen.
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

public class xfileswatch extends Activity 
{
	String videoUrl = "http://media.example/XFiles.mp4";  
	Uri videopath = Uri.parse(videoUrl);
		
	@Override
	public void onBackPressed() 
	{
	    Intent i = new Intent(xfileswatch.this, xfiles.class);
		finish(); 
		startActivityForResult(i, 0);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);           
		setContentView(R.layout.tvvideo);
		final VideoView video = findViewById(R.id.VideoView);
		// Anchored to the video view so the play, pause and seek controls appear over it.
		MediaController mediaController = new MediaController(this);
	    mediaController.setAnchorView(video);        
	    video.setMediaController(mediaController);        
	    video.setVideoURI(videopath);
	    // Starts playback, streaming the video from videopath.
	    video.start();
		 
	}
}
