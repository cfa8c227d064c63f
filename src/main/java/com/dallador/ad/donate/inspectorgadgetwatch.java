/*
 * Streams the show's video full screen in a VideoView with an anchored MediaController; back
 * finishes this screen and reopens the matching theme screen.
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
 * Full-screen player for the show's video, streamed from videoUrl with standard media controls.
 */
public class inspectorgadgetwatch extends Activity {

    String videoUrl = "http://media.example/inspectorgadget.mp4";
    
	/**
	 * Field initializers run in textual order, so videoUrl must stay declared above this line or
	 * it would still be null here.
	 */
	Uri videopath = Uri.parse(videoUrl);
	
    @Override
   	public void onBackPressed(){
	    Intent myIntent = new Intent (inspectorgadgetwatch.this, inspectorgadget.class);
	    int code=0;
	    finish();
	    startActivityForResult(myIntent, code);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvvideo);
		final VideoView video = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);
		video.setMediaController(mediaController);
		video.setVideoURI(videopath);
		// Called right after setVideoURI; the VideoView begins playback once the stream has
		// prepared.
		video.start();
	}
}
