/*
 * Full-screen screen that streams one show's video from videoUrl with the standard playback
 * controls attached, and goes back to bobnewhart when back is pressed.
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

public class bobnewhartwatch extends Activity {

    String videoUrl = "http://media.example/bobnewhart.mp4";
    Uri videopath = Uri.parse(videoUrl);

    @Override
    public void onBackPressed() {
        // Finishes this screen and starts bobnewhart explicitly, mirroring how that screen's watch
        // button opened this one.
        Intent myIntent = new Intent(bobnewhartwatch.this, bobnewhart.class);
        bobnewhartwatch.this.finish();
        startActivityForResult(myIntent, 0);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        final VideoView vidView = findViewById(R.id.VideoView);
        MediaController vidControl = new MediaController(this);
        // Anchoring the controller to the video view places the play, pause and seek bar over it.
        vidControl.setAnchorView(vidView);
        vidView.setMediaController(vidControl);

        vidView.setVideoURI(videopath);
        // Called right after the URI is set; VideoView prepares the stream in the background and
        // begins playing once it is ready.
        vidView.start();

    }
}
