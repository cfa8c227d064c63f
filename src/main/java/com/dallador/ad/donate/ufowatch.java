/*
 * Plays one video from a fixed URL in a fullscreen VideoView with standard playback controls. Back
 * finishes this screen and reopens ufo.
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

public class ufowatch extends Activity
{

    String videoUrl = "http://media.example/ufo.mp4";
    /**
     * Parsed once when the screen is created; VideoView streams from this address.
     */
    Uri videopath = Uri.parse(videoUrl);

    public void onBackPressed()
    {
        int requestCode=0;
        Intent myIntentOne = new Intent(this, ufo.class);

        finish();
        // finish runs first, so this screen leaves the back stack and ufo becomes the only copy on
        // top.
        startActivityForResult(myIntentOne, requestCode);
    }

    public void onCreate(Bundle savedInstanceStat)
    {
        super.onCreate(savedInstanceStat);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        VideoView video =findViewById(R.id.VideoView);

        MediaController media_controller = new MediaController(this);
        // Anchoring places the controls over the video, and playback starts as soon as the URI is
        // set.
        media_controller.setAnchorView(video);

        video.setMediaController(media_controller);
        video.setVideoURI(videopath);
        video.start();

    }
}
