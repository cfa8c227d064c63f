/*
 * Plays the show's video from a fixed URL in a fullscreen VideoView with standard playback
 * controls, and starts it as soon as the screen is created. Back closes this screen and opens the
 * gummibears show page as a new activity.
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

public class gummibearswatch extends Activity {

    String videoUrl = "http://media.example/gummibears.mp4";
    /**
     * Parsed once when the activity is constructed, so videoUrl has to be set before this point to
     * take effect.
     */
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        // Go back to the show page.
        final Intent tvActivityIntent = new Intent(gummibearswatch.this, gummibears.class);
        final int tvActivityResultCode = 0;
        finish();
        startActivityForResult(tvActivityIntent, tvActivityResultCode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        //Make the app fill the auto scaling screen.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvvideo);

        VideoView video = findViewById(R.id.VideoView);

        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video positions the play, pause and seek controls over
        // it.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);

        // VideoView defers playback until the stream is prepared, so calling start right after
        // setVideoURI begins playback once loading finishes.
        video.start();

    }
}
