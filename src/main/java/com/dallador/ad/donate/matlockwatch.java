/*
 * Plays the show's video fullscreen and returns to the show screen on back. onCreate hides the
 * title, sets the content, anchors a MediaController to the VideoView, passes it videopath and
 * starts playback at once, so streaming begins as the screen opens. onBackPressed finishes this
 * screen and opens a new matlock instance.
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
 * Full-screen player that streams this show's video from videoUrl, with the standard media controls
 * anchored to the view.
 */
public class matlockwatch extends Activity {
	/**
	 * videopath is parsed from this once, when the activity is constructed, so changing videoUrl
	 * afterwards does not change what plays.
	 */
	String videoUrl = "http://themes.example/matlock.mp4";
	Uri videopath = Uri.parse(videoUrl);
 
	public void onBackPressed() {
		Intent myIntent = new Intent(matlockwatch.this, matlock.class);
		finish();
		startActivityForResult(myIntent, 0);
	}
	  
    @Override
	public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          this.requestWindowFeature(Window.FEATURE_NO_TITLE);
          this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
          setContentView(R.layout.tvvideo);
          VideoView video = this.findViewById(R.id.VideoView);
          MediaController mediaController = new MediaController(this);
          mediaController.setAnchorView(video);
          video.setMediaController(mediaController);
          video.setVideoURI(videopath);
          video.start();
    
        }
	
}
