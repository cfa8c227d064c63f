/*
 * Plays the show's remote MP4 full screen in a VideoView with MediaController playback controls,
 * starting as soon as the screen is created. Back finishes this screen and starts mrbean, the
 * screen that watch finished when it opened this one.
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

public class mrbeanwatch extends Activity {
    String path = "http://media.example/mrbean.mp4";
    /**
     * Built once from path when the activity is constructed, so later changes to path don't reach
     * it.
     */
    Uri videoUri = Uri.parse(path);

    @Override
    public void onBackPressed() {
            Intent intent = new Intent(mrbeanwatch.this, mrbean.class);
            // Finishing first keeps this screen off the back stack.
            finish();
            startActivityForResult(intent, 0);
    }

        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.tvvideo);
            VideoView video = this.findViewById(R.id.VideoView);
            MediaController mc = new MediaController(mrbeanwatch.this);
            // Anchoring places the playback controls over the video view.
            mc.setAnchorView(video);
            video.setMediaController(mc);
            video.setVideoURI(videoUri);

            video.start();
        }
}
