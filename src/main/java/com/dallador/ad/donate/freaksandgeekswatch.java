/*
 * Plays one show's video from a remote address in a full-screen VideoView with playback controls,
 * starting as soon as the screen is created. Back finishes this screen and opens a new
 * freaksandgeeks screen rather than returning through the back stack.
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

public class freaksandgeekswatch extends Activity {
	 String videoUrl = "http://media.example/FreaksandGeeks.mp4";
     Uri videopath = Uri.parse(videoUrl);

	 
	 public void onBackPressed() {

			Intent myIntent = new Intent(
					freaksandgeekswatch.this, freaksandgeeks.class);
			freaksandgeekswatch.this.finish();
			freaksandgeekswatch.this.startActivityForResult(myIntent, 0);

		}
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Has to be requested before setContentView, which the platform enforces.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.tvvideo);
            VideoView video = this.findViewById(R.id.VideoView);
            MediaController mp = new MediaController(this);
            // Anchoring puts the controller's buttons over the video view.
            mp.setAnchorView(video);
            video.setMediaController(mp);
            video.setVideoURI(videopath);
            video.start();


    }
	
	

}
