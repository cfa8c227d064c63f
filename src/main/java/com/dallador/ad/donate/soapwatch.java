/*
 * Plays a show's video full screen with on-screen playback controls, and returns to soap on back.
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
 * Streams the show's video from videoUrl full screen. Back returns to soap, which is relaunched
 * because it finished itself.
 */
public class soapwatch extends Activity {
    String videoUrl = "http://media.example/soap.mp4";
    /**
     * Parsed from videoUrl when the instance is created; changing videoUrl later does not update
     * this Uri.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(soapwatch.this, soap.class);
        int requestCode = 0;
        soapwatch.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController ctlr = new MediaController(this);
        // Anchoring positions the controls over the video, and setMediaController then links them
        // to its playback.
        ctlr.setAnchorView(video);
        video.setMediaController(ctlr);
        video.setVideoURI(videopath);
        // start may be called before the stream is prepared; VideoView begins playing once
        // preparation finishes.
        video.start();
    }
}
