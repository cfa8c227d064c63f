/*
 * Full-screen video screen that streams the Green Acres video with standard playback controls
 * anchored to the view and starts playing as soon as it is created. Its back action reopens the
 * greenacres screen in its place.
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

public class greenacreswatch extends Activity {

    String videoUrl = "http://dallador.example/GreenAcres.mp4";
    /**
     * Parsed once, when the activity object is built.
     */
    Uri videopath = Uri.parse(videoUrl);

    public void onBackPressed() {
        // Starts the theme screen anew, since that screen finished itself when it opened this one.
        Intent myIntent = new Intent(this, greenacres.class);
        finish();
        startActivityForResult(myIntent, 0);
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
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        video.start();
    }

}
