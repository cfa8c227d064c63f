/*
 * Shows a full-screen menu of six buttons that each close this screen and open the activity named
 * like the button's id, with back leading to MainActivity. Every handler stops the player field if
 * it is set, finishes the menu, then starts the target with request code 0. The menu therefore
 * leaves the back stack before the next screen appears.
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
public class ninetythree extends Activity {
    /**
     * Player that the button handlers stop, when it is set, before switching screens.
     */
    MediaPlayer mediaPlayer = null;


    /**
     * Overrides back without calling super, so the menu is closed and MainActivity launched
     * instead of the previous stack entry resuming.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(ninetythree.this, MainActivity.class);
        int requestCode = 0;
        ninetythree.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; a window feature requested after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each id looked up below has to exist in this layout, or findViewById returns null and
        // wiring the listener throws.
        setContentView(R.layout.ninetymthruz);

        Button martin = findViewById(R.id.martin);
        martin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // `martin.class` resolves to the activity type, not to the local button that
                // shares the name.
                Intent myIntent = new Intent(view.getContext(), martin.class);
                int requestCode = 0;
                // finish() only marks the menu to close, so the start call after it still runs
                // from this activity.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button sabrina = findViewById(R.id.sabrina);
        sabrina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), sabrina.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button spongebob = findViewById(R.id.spongebob);
        spongebob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), spongebob.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button stargate = findViewById(R.id.stargate);
        stargate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), stargate.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button startrekdsn = findViewById(R.id.startrekdsn);
        startrekdsn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), startrekdsn.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Final entry; further shows need a layout button and a listener in this same stop,
        // finish, start form.
        Button xfiles = findViewById(R.id.xfiles);
        xfiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), xfiles.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
