/*
 * Presents a full-screen menu of eight buttons from twothouathrul. onCreate gives each button a
 * listener that stops the mediaPlayer field when it is set, finishes this activity and starts the
 * activity class that shares the button's id name. Back follows the same pattern toward
 * MainActivity. Since the menu always finishes before launching, it never sits on the back stack.
 * The only data handed on is the target class in each Intent.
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
public class twothou extends Activity {
    MediaPlayer mediaPlayer = null;


    /**
     * Replaces the default back pop with an explicit finish-and-launch, so MainActivity is shown
     * even when it is not the screen beneath this one.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(twothou.this, MainActivity.class);
        int requestCode = 0;
        twothou.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * requestWindowFeature has to run before setContentView; Android throws once content exists.
     * The flags then hide the status bar for this window only.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.twothouathrul);

        // americandad through gilmoregirls are wired identically. A renamed id in twothouathrul
        // makes findViewById return null, and this call then throws at startup.
        Button americandad = findViewById(R.id.americandad);
        americandad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), americandad.class);
                int requestCode = 0;
                // The request code is 0, but this activity is finishing, so it never handles a
                // result from the show screen.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // If an id appeared twice in the layout, findViewById would return the first match and the
        // other button would get no listener.
        Button berniemac = findViewById(R.id.berniemac);
        berniemac.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), berniemac.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // The class literal is checked when compiling, but the target must also be declared in the
        // manifest. Otherwise startActivityForResult throws ActivityNotFoundException at click
        // time.
        Button bigbangtheory = findViewById(R.id.bigbangtheory);
        bigbangtheory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), bigbangtheory.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button californication = findViewById(R.id.californication);
        californication.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // view.getContext() is the context the layout was inflated with, here this
                // activity, so the Intent resolves the same as with twothou.this.
                Intent myIntent = new Intent(view.getContext(), californication.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button dexter = findViewById(R.id.dexter);
        dexter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), dexter.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button fringe = findViewById(R.id.fringe);
        fringe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), fringe.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // setOnClickListener replaces any earlier listener, so binding the same button twice keeps
        // only the last.
        Button ghostwhisperer = findViewById(R.id.ghostwhisperer);
        ghostwhisperer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ghostwhisperer.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // gilmoregirls is the last button bound. Any other button in twothouathrul without an
        // entry here does nothing when pressed.
        Button gilmoregirls = findViewById(R.id.gilmoregirls);
        gilmoregirls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), gilmoregirls.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
