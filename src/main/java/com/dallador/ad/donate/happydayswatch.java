/*
 * Plays the theme video full screen from a fixed network address, with a MediaController anchored
 * to the VideoView for play, pause and seek. Back finishes this screen and starts happydays again.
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

public class happydayswatch extends Activity {
    Uri videopath;
    String videoUrl = "http://media-server.example/HappyDays.mp4";

    public happydayswatch() {
        // Field initializers run before the constructor body, so videoUrl already holds the
        // address parsed here.
        this.videopath = Uri.parse(this.videoUrl);
    }

    public void onBackPressed() {
        Intent myIntent = new Intent(this, happydays.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature must be requested before this call.
        this.setContentView(R.layout.tvvideo);
        VideoView video = this.findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(this.videopath);
        video.start();
    }
}
