/*
 * Plays the show's video full screen: onCreate removes the title bar and status bar, attaches a
 * MediaController to the VideoView and starts streaming videopath, while Back finishes this screen
 * and reopens rock.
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
 * Full-screen player for the show's video, streamed from videoUrl with on-screen controls.
 */
public class rockwatch extends Activity {
	String videoUrl = "http://media.example/thirdrock.mp4";
    /**
     * Parsed from videoUrl when the activity is constructed.
     */
    Uri videopath = Uri.parse(videoUrl);
       
@Override
    public void onBackPressed() {	
    Intent intent = new Intent(this, rock.class);
    finish();
    startActivityForResult(intent, 0);
    }
    
@Override
public void onCreate(Bundle savedInstanceState) {   
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
  WindowManager.LayoutParams.FLAG_FULLSCREEN);
  setContentView(R.layout.tvvideo);     // SET LAYOUT //  
  
  VideoView video = findViewById(R.id.VideoView);
    MediaController mediaController = new MediaController(this);
    // Anchoring places the play, pause and seek controls over the video.
    mediaController.setAnchorView(video);
    video.setMediaController(mediaController);
    video.setVideoURI(videopath);
    // VideoView keeps the start request and begins playback once the stream is prepared.
    video.start();
  }
}
