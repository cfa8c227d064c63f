package com.dallador.ad.donate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class happydayswatch extends Activity {
    Uri videopath;
    String videoUrl = "http://media-server.example/HappyDays.mp4";

    public happydayswatch() {
        this.videopath = Uri.parse(this.videoUrl);
    }

    public void onBackPressed() {
        Intent myIntent = new Intent(this, happydays.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        this.setContentView(R.layout.tvvideo);
        VideoView video = this.findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        video.setVideoURI(this.videopath);
        video.start();
    }
}
