/*
 * Plays a remote video full screen in a VideoView with the standard playback controls, and on back
 * finishes itself and reopens americandad.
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

public class americandadwatch extends Activity {
  String  videoUrl = "http://dallador.example/AmericanDad.mp4";
  Uri videopath = Uri.parse(videoUrl);

  @Override  //Back button pressed
  public void onBackPressed() {
      final Intent intent = new Intent(this, americandad.class);
      final int dallador = 0;
      this.finish();
      startActivityForResult(intent, dallador);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.tvvideo);
    final VideoView video = findViewById(R.id.VideoView);
    final MediaController mediaController =
      new MediaController(this);
    // Anchoring the controller to the video lays its play, pause and seek bar over it; start asks
    // for playback, which begins once the URI is prepared.
    mediaController.setAnchorView(video);
    video.setMediaController(mediaController);
    video.setVideoURI(videopath);
    video.start();
  }
}
