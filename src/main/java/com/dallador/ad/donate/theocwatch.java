/*
 * Plays the show's video full screen in a VideoView with playback controls, streaming it from
 * videoUrl; back returns to the show's page.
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

public class theocwatch extends Activity {
    String videoUrl = "http://media.example/theoc.mp4";
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed()
    {
        // Closes this screen and reopens theoc with request code 0.
        Intent intent = new Intent(this,theoc.class);
        int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvvideo);
        VideoView video = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Called right after setting the URI; VideoView begins playing once the stream is
        // prepared.
        video.start();

    }
}
