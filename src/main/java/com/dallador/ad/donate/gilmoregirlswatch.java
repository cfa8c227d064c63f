/*
 * Plays one show's video full-screen in a VideoView with on-screen playback controls; back
 * finishes this screen and starts a fresh gilmoregirls detail screen.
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

public class gilmoregirlswatch extends Activity 
{
	String videoUrl = "http://media.example/GilmoreGirls.mp4";
	Uri videoUri = Uri.parse(videoUrl);
	
	/**
	 * The detail screen finished itself when Watch was pressed, so back starts a new instance of
	 * it rather than returning to one.
	 */
	public void onBackPressed() 
	{
		Intent myIntent = new Intent(gilmoregirlswatch.this, gilmoregirls.class);
		gilmoregirlswatch.this.finish();
		startActivityForResult(myIntent, 0);

		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
    	        requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.tvvideo);

                final VideoView view = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		// The controller is anchored to the video so its controls sit over it. start may follow
		// setVideoURI directly because VideoView begins playback once the stream is prepared.
		mediaController.setAnchorView(view);
		view.setMediaController(mediaController);
		view.setVideoURI(videoUri);
		view.start();
	}
}
