/*
 * Shows the full-screen start layout and wires twelve buttons to one routine: stop mediaPlayer
 * when one is set, finish this screen, then start the activity class whose name matches the
 * button's id. Nothing passes to the started screen except the Intent's target class. This class
 * reads no request code back, so each click simply replaces the start screen with the chosen one.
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
 * Start screen. Each button opens the decade menu of the same name as its id.
 */
public class MainActivity extends Activity {
    /**
     * Each click handler stops this player before leaving, but only when it is non-null.
     */
    MediaPlayer mediaPlayer = null;


    /**
     * Window setup comes first, then the layout, then one listener per button. findViewById only
     * works after setContentView, because the buttons live in R.layout.main.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; calling it after content is added
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        // Each block below follows the same pattern. To add a screen, copy a block with a new id
        // and target class.
        Button fifties = findViewById(R.id.fifties);
        fifties.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stopping first keeps audio from playing on after this screen goes away.
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // The target class carries the button's name; for example, the fifties button
                // opens fifties.class.
                Intent myIntent = new Intent(view.getContext(), fifties.class);
                // Every button uses request code 0, so nothing here tells them apart on return.
                int requestCode = 0;
                // finish() only marks this activity to close, so the start call below still runs
                // and the start screen leaves the back stack.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button fiftiesthree = findViewById(R.id.fiftiesthree);
        fiftiesthree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), fiftiesthree.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button sixtytwo = findViewById(R.id.sixtytwo);
        sixtytwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), sixtytwo.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button seventy = findViewById(R.id.seventy);
        seventy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), seventy.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button seventythree = findViewById(R.id.seventythree);
        seventythree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), seventythree.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button eightytwo = findViewById(R.id.eightytwo);
        eightytwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), eightytwo.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Same stop, finish, start order as above, with ninety.class as the target.
        Button ninety = findViewById(R.id.ninety);
        ninety.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ninety.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button ninetythree = findViewById(R.id.ninetythree);
        ninetythree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ninetythree.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button twothou = findViewById(R.id.twothou);
        twothou.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), twothou.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button twothouthree = findViewById(R.id.twothouthree);
        twothouthree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), twothouthree.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button today = findViewById(R.id.today);
        today.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), today.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // The twelfth and last button, which opens todaythree.class in the same way.
        Button todaythree = findViewById(R.id.todaythree);
        todaythree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), todaythree.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
