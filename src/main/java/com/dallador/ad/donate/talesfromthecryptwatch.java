/*
 * Full-screen screen that streams the theme's mp4 in a VideoView with the standard media controls.
 * Back starts a new talesfromthecrypt screen and finishes this one, so the two screens replace
 * each other rather than stacking.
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
 * Full-screen player for the theme's video, streamed from videoUrl.
 */
public class talesfromthecryptwatch extends Activity {

    String videoUrl= "http://media.example/talesfromthecrypt.mp4";
    /**
     * Parsed once, when the activity instance is created.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // REQUEST NO TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are set before setContentView, as Android requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // The play, pause and seek controls are laid out relative to the VideoView.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);

        video.setVideoURI(videopath);
        // start right after setVideoURI only marks the video to play; VideoView begins once
        // preparation of the stream completes.
        video.start();

    }

    @Override
    public void onBackPressed() {
        // talesfromthecrypt finished itself before opening this screen, so it is started again
        // here. Request code 0 is unused.
        Intent intent = new Intent(talesfromthecryptwatch.this, talesfromthecrypt.class);
        final int result = 0;
        talesfromthecryptwatch.this.finish();
        talesfromthecryptwatch.this.startActivityForResult(intent, result);
    }


}
