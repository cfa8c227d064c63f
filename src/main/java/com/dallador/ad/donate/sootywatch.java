/*
 * Plays one video full screen: onCreate hides the title and status bar, attaches a MediaController
 * to the VideoView, sets the parsed URI and starts playback, and back opens a fresh sooty screen.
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
 * Full-screen player that streams the show's video from videoUrl.
 */
public class sootywatch extends Activity
{
    String videoUrl = "http://dallador.example/sooty.mp4";
    Uri videopath = Uri.parse(videoUrl);

    public void onBackPressed()
    {
        // A new sooty instance is started because that screen finished itself before opening this
        // one.
        Intent myIntent = new Intent(sootywatch.this, sooty.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView videoView = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videopath);
        // VideoView accepts start before the stream is prepared and begins playing once it is
        // ready.
        videoView.start();
    }
}
