/*
 * Full-screen video screen for one theme. onCreate attaches a MediaController to the VideoView and
 * starts streaming videoUrl at once, and back restarts the cagneylacey screen and finishes this
 * one.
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

public class cagneylaceywatch extends Activity
{
String videoUrl = "http://media.example/cagneylacey.mp4";
Uri videopath = Uri.parse(videoUrl);

public void onBackPressed() {
	Intent intent = new Intent(this, cagneylacey.class);
	finish();
	startActivityForResult(intent, 0);
}

@Override
public void onCreate(Bundle savedInstanceState)
 {
 super.onCreate(savedInstanceState);
 // Must precede setContentView, or the framework throws.
 requestWindowFeature(Window.FEATURE_NO_TITLE);
 /* Set Full Screen*/
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    		WindowManager.LayoutParams.FLAG_FULLSCREEN); // set full screen 
 setContentView(R.layout.tvvideo);

 VideoView video = findViewById(R.id.VideoView);
 MediaController mediaController = new MediaController(this);
 mediaController.setAnchorView(video);
 video.setMediaController(mediaController);
 video.setVideoURI(videopath);
 // May be called before the stream is prepared; VideoView begins playback once preparation
 // completes.
 video.start();
 }
}
