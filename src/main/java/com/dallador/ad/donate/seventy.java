/*
 * Shows a full-screen, title-less menu from the seventyathrul layout and gives every button the
 * same hand-off: stop the shared MediaPlayer if one is set, finish this activity, then start the
 * matching show activity with request code 0. Back uses the same finish-then-start order toward
 * MainActivity, so this menu is removed from the stack whichever way the user leaves it. The only
 * state the listeners share is the mediaPlayer field, reached through the enclosing activity.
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
public class seventy extends Activity {
    /**
     * Null unless assigned elsewhere; each listener checks it before calling stop(), so the menu
     * can still navigate when nothing is playing.
     */
    MediaPlayer mediaPlayer = null;


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super, so the next screen is chosen
        // explicitly instead of popped from the stack.
        Intent myIntent = new Intent(seventy.this, MainActivity.class);
        int requestCode = 0;
        // finish() only marks the activity for closing, so the startActivityForResult call after
        // it still launches MainActivity.
        seventy.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and full screen must be requested before setContentView below, because a
        // window feature requested later throws at runtime.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every id looked up after this must exist in seventyathrul; otherwise findViewById
        // returns null and the following setOnClickListener throws.
        setContentView(R.layout.seventyathrul);

        // view.getContext() here is this activity, the same context that onBackPressed passes
        // explicitly as seventy.this.
        Button allinthefamily = findViewById(R.id.allinthefamily);
        allinthefamily.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), allinthefamily.class);
                int requestCode = 0;
                // Finishing first takes this menu off the stack, so back on the new screen will
                // not return here unless that screen starts seventy itself.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Same stop, finish and launch sequence as above, aimed at blacksheep.
        Button blacksheep = findViewById(R.id.blacksheep);
        blacksheep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), blacksheep.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // bobnewhart, like every target here, must be declared in the manifest, or the start call
        // throws ActivityNotFoundException.
        Button bobnewhart = findViewById(R.id.bobnewhart);
        bobnewhart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), bobnewhart.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Each button gets its own anonymous listener, which reaches mediaPlayer only through the
        // enclosing activity.
        Button cannon = findViewById(R.id.cannon);
        cannon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), cannon.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // All buttons use request code 0, so the code alone cannot tell which show was opened.
        Button captaincaveman = findViewById(R.id.captaincaveman);
        captaincaveman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), captaincaveman.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens differentstrokes after the same guarded stop and finish.
        Button differentstrokes = findViewById(R.id.differentstrokes);
        differentstrokes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), differentstrokes.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens goodtimes; the null check keeps an unset player from throwing on stop().
        Button goodtimes = findViewById(R.id.goodtimes);
        goodtimes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), goodtimes.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens happydays through the shared hand-off sequence.
        Button happydays = findViewById(R.id.happydays);
        happydays.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), happydays.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens jeffersons; adding a show means copying this block with a new layout id and a
        // matching activity class.
        Button jeffersons = findViewById(R.id.jeffersons);
        jeffersons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), jeffersons.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens laverneshirley; the R.id name and the class name must each match exactly as
        // written.
        Button laverneshirley = findViewById(R.id.laverneshirley);
        laverneshirley.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), laverneshirley.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens loveboat in the same order: stop, finish, start.
        Button loveboat = findViewById(R.id.loveboat);
        loveboat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), loveboat.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens spiderman, again with request code 0.
        Button spiderman = findViewById(R.id.spiderman);
        spiderman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), spiderman.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens thefactsoflife, the last button wired; a button in the layout with no block here
        // does nothing when tapped.
        Button thefactsoflife = findViewById(R.id.thefactsoflife);
        thefactsoflife.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), thefactsoflife.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
