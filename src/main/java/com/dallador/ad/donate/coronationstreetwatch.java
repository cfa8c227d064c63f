/*
 * Plays the Coronation Street video full screen: onCreate anchors a MediaController to the
 * VideoView, hands it the stream Uri and starts playback, while Back finishes this screen and
 * reopens coronationstreet.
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
 * Full-screen player streaming videoUrl with the standard media controls.
 */
public class coronationstreetwatch extends Activity {


    String videoUrl="http://media.example/coronationstreet.mp4";
    /**
     * Initializers run in declaration order, so videoUrl must stay above this line for the
     * reference to compile.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, coronationstreet.class);
        int dallador=0;
        // Finishing before the start keeps this screen off the back stack.
        finish();
        startActivityForResult(intent, dallador);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        video.start();


    }
}
