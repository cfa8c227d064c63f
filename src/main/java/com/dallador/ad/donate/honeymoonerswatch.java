/*
 * Streams the show's video full screen in a VideoView with media controls, starting playback as
 * the screen is created.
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

public class honeymoonerswatch extends Activity {
    String videoUrl = "http://media.example/honeymooners.mp4";
    Uri videopath = Uri.parse(videoUrl);
    @Override
    public void onBackPressed() { Intent intent = new Intent(this, honeymooners.class); int requestCode = 0; finish(); startActivityForResult(intent, requestCode); }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); requestWindowFeature(Window.FEATURE_NO_TITLE); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); setContentView(R.layout.tvvideo); VideoView video = findViewById(R.id.VideoView); MediaController mediaController = new MediaController(this);
        // Anchoring attaches the controller to the video view; start is called right after the
        // source is set.
        mediaController.setAnchorView(video); video.setMediaController(mediaController);video.setVideoURI(videopath); video.start();
    }}
