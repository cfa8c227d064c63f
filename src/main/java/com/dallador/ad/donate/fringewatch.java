/*
 * Plays the fringe video full screen in a VideoView with the standard media controls, streaming it
 * from videoUrl. Its back button closes this screen and reopens fringe, the reverse of the watch
 * button there.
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

public class fringewatch extends Activity {
    String videoUrl = "http://media.example/Fringe.mp4";
    /**
     * Parsed from videoUrl once, when the object is constructed, so changing videoUrl later does
     * not change playback.
     */
    Uri videopath = Uri.parse(videoUrl);
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(fringewatch.this, fringe.class);
        final int result = 0;
        finish();
        startActivityForResult(intent, result);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // start can be called right after the URI is set, because VideoView waits for its
        // asynchronous preparation to finish and then begins.
        video.start();
    }
}
