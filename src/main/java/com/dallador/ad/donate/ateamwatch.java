/*
 * Streams the video at videoUrl full screen in a VideoView with MediaController controls; back
 * finishes this screen and reopens ateam.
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

public class ateamwatch extends Activity{
    String videoUrl = "http://dallador.example/ateam.mp4";
    /**
     * Built from videoUrl when the activity is created, so change videoUrl rather than this.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,ateam.class);
        finish();startActivityForResult(intent, 0);
    }

    @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.tvvideo);
      VideoView  video = findViewById( R.id.VideoView );
      MediaController mediaController = new MediaController(this);
	  // Anchoring places the playback controls over the video view.
	  mediaController.setAnchorView(video);
	  video.setMediaController(mediaController);
      video.setVideoURI( videopath );
      // start can be called before the stream is prepared; VideoView begins playback once it is
      // ready.
      video.start();
  }
}
