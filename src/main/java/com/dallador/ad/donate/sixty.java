/*
 * Runs a full-screen, title-less menu from the sixtyathrul layout in which each button stops
 * mediaPlayer if set, finishes this activity and starts the show activity named after the button,
 * always with request code 0. Unlike the other menus, back leads to sixtytwo rather than
 * MainActivity, again by finishing first and then starting it. Because every exit finishes the
 * menu, it never lingers under the screen it opens, and mediaPlayer is the only state the
 * listeners share.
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
 * same name as its id, and back returns to sixtytwo.
 */
public class sixty extends Activity {
    /**
     * Null unless something assigns it, so each listener tests it before calling stop() and the
     * menu still works without audio.
     */
    MediaPlayer mediaPlayer = null;


    @Override
    public void onBackPressed() {
        // Back goes to sixtytwo here, not MainActivity; changing the menu hierarchy means editing
        // this target.
        Intent myIntent = new Intent(sixty.this, sixtytwo.class);
        int requestCode = 0;
        // finish() only schedules the close, so the startActivityForResult call after it still
        // goes ahead.
        sixty.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen and no-title requests must both come before setContentView, which
        // Android enforces.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every id used below must be defined in sixtyathrul; a missing one gives null from
        // findViewById and a crash on setOnClickListener.
        setContentView(R.layout.sixtyathrul);

        // view.getContext() is this activity and serves as the Intent's source for each launch.
        Button andygriffith = findViewById(R.id.andygriffith);
        andygriffith.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), andygriffith.class);
                int requestCode = 0;
                // Finishing before the launch removes this menu, so back on andygriffith returns
                // here only if that screen starts sixty itself.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens avengers through the same stop, finish and start order.
        Button avengers = findViewById(R.id.avengers);
        avengers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), avengers.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens bewitched; the class must be declared in the manifest or startActivityForResult
        // throws.
        Button bewitched = findViewById(R.id.bewitched);
        bewitched.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), bewitched.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens coronationstreet, with request code 0 like every button here.
        Button coronationstreet = findViewById(R.id.coronationstreet);
        coronationstreet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), coronationstreet.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens dickvandyke; a null player just skips the stop call.
        Button dickvandyke = findViewById(R.id.dickvandyke);
        dickvandyke.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), dickvandyke.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens gilligansisland with the shared hand-off.
        Button gilligansisland = findViewById(R.id.gilligansisland);
        gilligansisland.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), gilligansisland.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens greenacres; each button gets its own anonymous listener reaching mediaPlayer
        // through the activity.
        Button greenacres = findViewById(R.id.greenacres);
        greenacres.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), greenacres.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens herecomethebrides; the R.id name and class name must match as written.
        Button herecomethebrides = findViewById(R.id.herecomethebrides);
        herecomethebrides.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), herecomethebrides.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens hereslucy after the same guarded stop.
        Button hereslucy = findViewById(R.id.hereslucy);
        hereslucy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), hereslucy.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens hogansheroes, finishing this menu first.
        Button hogansheroes = findViewById(R.id.hogansheroes);
        hogansheroes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), hogansheroes.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens laurelandhardy through the same sequence.
        Button laurelandhardy = findViewById(R.id.laurelandhardy);
        laurelandhardy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), laurelandhardy.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens saint; adding a show means copying a block with a new id and activity class.
        Button saint = findViewById(R.id.saint);
        saint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), saint.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens scoobydoo with request code 0.
        Button scoobydoo = findViewById(R.id.scoobydoo);
        scoobydoo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), scoobydoo.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens sooty in the order stop, finish, start.
        Button sooty = findViewById(R.id.sooty);
        sooty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), sooty.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens speedracer through the shared hand-off.
        Button speedracer = findViewById(R.id.speedracer);
        speedracer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), speedracer.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens startrek, the last button wired; layout buttons with no block here ignore taps.
        Button startrek = findViewById(R.id.startrek);
        startrek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), startrek.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
