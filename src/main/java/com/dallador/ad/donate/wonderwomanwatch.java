/*
 * Full-screen activity that plays one video from a fixed URL in a VideoView, with a
 * MediaController bar for play, pause and seeking attached to that view. Back finishes it and
 * opens a new wonderwoman screen, since wonderwoman finished itself when starting this one.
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

public class wonderwomanwatch extends Activity {
    String videoUrl= "http://media.example/wonderwoman.mp4";
    Uri videopath =
            Uri.parse(videoUrl);

    @Override
    public void onBackPressed(){
        Intent i = new Intent(this, wonderwoman.class);
        finish();
        startActivityForResult(i, 0);}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvvideo);

        final VideoView video=findViewById(R.id.VideoView);
        MediaController mediaController= new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(videopath);
        // Calling start before preparation finishes is fine: VideoView remembers the request and
        // plays once the stream is ready.
        video.start();

    }
}
