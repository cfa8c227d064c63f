/*
 * Plays the theme video full screen as soon as the page is created, in the tvvideo layout's
 * VideoView with a MediaController for play, pause and seeking. Back finishes this page and opens
 * a new poldark page.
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
 * Full-screen player for the theme video, streamed from videoUrl.
 */
public class poldarkwatch extends Activity {
        // Saves the URL to be used

        String videoUrl = "http://themes.example/poldark.mp4";

        /**
         * Fields initialize in declaration order, so videoUrl already holds its address here;
         * placing this line first would parse null.
         */
        Uri videopath = Uri.parse(videoUrl);

        @Override
        public void onBackPressed() {
                // A fresh poldark is started, since the previous one finished itself when opening
                // this page.
                Intent myIntent = new Intent(poldarkwatch.this, poldark.class);
                finish();
                poldarkwatch.this.startActivityForResult(myIntent, 0);
                return;
        }

        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.tvvideo);

                VideoView video = findViewById(R.id.VideoView);

                MediaController mediaController = new MediaController(poldarkwatch.this);
                // Anchoring places the controller over the video view it controls.
                mediaController.setAnchorView(video);
                video.setMediaController(mediaController);
                video.setVideoURI(videopath);
                video.start();
        }

}
