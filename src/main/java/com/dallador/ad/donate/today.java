/*
 * Wires three buttons on a full-screen layout to the same steps: stop mediaPlayer if set, finish
 * this screen, then start the target with request code 0. Finishing before starting applies to
 * back as well, so menu screens do not pile up on the back stack.
 */
package com.dallador.ad.donate;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Menu screen for one block of shows. Each button closes this screen and opens the activity of the
 * same name as its id, and back returns to MainActivity.
 */
public class today extends Activity {
    /**
     * Every handler checks this for null before stopping it.
     */
    MediaPlayer mediaPlayer = null;


    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(today.this, MainActivity.class);
        int requestCode = 0;
        // Finishing first keeps this menu off the back stack; no result handler here reads the
        // request code.
        today.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the platform requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.todayathrul);

        // Each lookup expects the id in todayathrul; a missing id yields null and the
        // setOnClickListener call throws.
        Button fromdusktilldawn = findViewById(R.id.fromdusktilldawn);
        fromdusktilldawn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The player is only stopped, not released, before this screen closes.
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), fromdusktilldawn.class);
                int requestCode = 0;
                // finish precedes the start, as in every handler here, so back from the show
                // screen does not land on this menu.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button goldbergs = findViewById(R.id.goldbergs);
        goldbergs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), goldbergs.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button jessicajones = findViewById(R.id.jessicajones);
        jessicajones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), jessicajones.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
