/*
 * Plays the show's video full screen from videoUrl in a VideoView with standard playback controls;
 * pressing Back finishes this screen and reopens blacksheep.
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

public class blacksheepwatch extends Activity {
    String videoUrl = "http://media.example/blacksheep.mp4";
    /**
     * Parsed once as the activity object is built, so a later change to videoUrl would not reach
     * it.
     */
    Uri videopath = Uri.parse(videoUrl);
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, blacksheep.class);
        finish();
        startActivityForResult(intent, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);


        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video positions the controls over it.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);

        video.setVideoURI(videopath);

        // Called right after setting the URI; VideoView starts playing once the stream is
        // prepared.
        video.start();

    }
}
