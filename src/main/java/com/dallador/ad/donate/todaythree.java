/*
 * Shows a full-screen menu of five show buttons laid out by todaymthruz. onCreate binds each
 * button to a listener that stops the mediaPlayer field if it is set, finishes this activity and
 * launches the activity class named like the button's id. Back does the same toward MainActivity.
 * Because the menu always finishes before it launches anything, it never stays under the screen it
 * opens. Each Intent carries only its target class, and request code 0 is used throughout.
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
public class todaythree extends Activity {
    MediaPlayer mediaPlayer = null;


    /**
     * The default back behaviour would only finish this activity. This override also launches
     * MainActivity, so the user lands there whichever screen opened the menu.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(todaythree.this, MainActivity.class);
        int requestCode = 0;
        todaythree.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * Window features must be requested before setContentView adds content, so the title bar is
     * dropped and fullscreen is set first. The layout must define all five button ids; a missing
     * one makes findViewById return null and the following setOnClickListener throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.todaymthruz);

        // Every listener keeps the same order: stop audio, finish, then start the target. This
        // way, pressing back on the show screen does not land on this menu.
        Button ncisneworleans = findViewById(R.id.ncisneworleans);
        ncisneworleans.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ncisneworleans.class);
                int requestCode = 0;
                // finish() only schedules this activity's destruction, so the
                // startActivityForResult call right after it still runs.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button outlander = findViewById(R.id.outlander);
        outlander.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), outlander.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button poldark = findViewById(R.id.poldark);
        poldark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), poldark.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button themusketeers = findViewById(R.id.themusketeers);
        themusketeers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), themusketeers.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Adding a show here needs three things: a matching id in todaymthruz, an activity class,
        // and a manifest entry for that class. Without the manifest entry, the click throws
        // ActivityNotFoundException.
        Button vikings = findViewById(R.id.vikings);
        vikings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), vikings.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
