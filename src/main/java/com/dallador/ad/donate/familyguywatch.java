/*
 * Streams the show's video full screen with playback controls; pressing back finishes it and
 * reopens the show's audio screen.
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
 * Full-screen player for the show's video, streamed from videoUrl with standard playback controls.
 */
public class familyguywatch extends Activity {
    String videoUrl = "http://media.example/familyguy.mp4";
    /**
     * Parsed once when the activity object is built, so a later change to videoUrl does not affect
     * what plays.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, familyguy.class); finish(); startActivityForResult(intent, 0);}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window settings must come before setContentView.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Calling start before preparation only records the intent to play; VideoView begins once
        // the stream is ready.
        video.start();}}
