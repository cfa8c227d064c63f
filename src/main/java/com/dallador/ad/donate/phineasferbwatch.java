/*
 * Full-screen video screen: onCreate points a VideoView at a fixed remote address, attaches a
 * MediaController for playback controls and starts playing at once.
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

public class phineasferbwatch extends Activity
{
 
	String videoUrl = "http://media.example/PhineasFerb.mp4";
	/**
	 * Parsed when the instance is created; onCreate is its only reader.
	 */
	Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed ()
    {
    // Back finishes this screen and starts a new phineasferb, the screen whose watch button opens
    // this one.
    Intent i = new Intent(this, phineasferb.class);
      finish();
   startActivityForResult( i, 0);
    }
    
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView (R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
	    MediaController mediaController = new MediaController(this);
	    
	    mediaController.setAnchorView(video);
	    video.setMediaController(mediaController);
	    video.setVideoURI(videopath);
	    video.start();

					
    }
}
