/*
 * Streams the show's video full screen from videoUrl, with media controls anchored to the view;
 * back replaces this screen with the show's screen.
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
 * Full-screen player for the show's video, streamed from videoUrl.
 */
public class berniemacwatch extends Activity {
	
String videoUrl ="http://media.example/BernieMac.mp4";
Uri videopath = Uri.parse(videoUrl);

@Override
public void onBackPressed() {
// Finishing before starting the show screen keeps the two screens from stacking up.
Intent myIntent = new Intent(berniemacwatch.this, berniemac.class);
finish();
startActivityForResult(myIntent, 0);
}	
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Requested ahead of setContentView, which locks the window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        final VideoView video = this.findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Called before preparation completes; VideoView holds the request and plays once the
        // stream is ready.
        video.start();
    }
}
