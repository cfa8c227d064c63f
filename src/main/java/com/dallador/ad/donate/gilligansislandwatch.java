/*
 * Builds a full-screen, title-less window in onCreate, attaches a MediaController to a VideoView
 * and starts streaming the video immediately.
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
 * Plays the show's video from videoUrl with standard playback controls. Back finishes this screen and
 * starts gilligansisland again rather than using the back stack.
 */
public class gilligansislandwatch extends Activity {
	String videoUrl = "http://dallador.example/gilligansisland.mp4";
    /**
     * Parsed once at construction; it must follow videoUrl because field initializers run in
     * declaration order.
     */
    Uri videopath = Uri.parse(videoUrl);
   	@Override
	public void onBackPressed() {
        
   		final Intent intent = new Intent(this, gilligansisland.class);
		final int dallador = 0; 
		finish();
		startActivityForResult(intent, dallador);
		return;
	}
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new     MediaController(this);
        // Anchoring places the control bar over the video view.
        mediaController.setAnchorView(video);        
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start may follow setVideoURI directly; VideoView begins playback once the stream is
        // prepared.
        video.start();
	}
}
