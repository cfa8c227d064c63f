/*
 * Shows a fullscreen menu of fourteen show buttons from the eightymthruz layout. Inside onCreate,
 * each button is wired to the same three steps: stop mediaPlayer if it is set, finish this screen,
 * then launch the chosen screen. eightytwo finishes itself before opening this screen, so it is
 * not left underneath. Back therefore has to rebuild eightytwo explicitly instead of letting the
 * system pop the stack.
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
 * same name as its id, and back returns to eightytwo.
 */
public class eightythree extends Activity {
    /**
     * Starts null, and every click handler checks it before calling stop, so an unset player never
     * holds up navigation.
     */
    MediaPlayer mediaPlayer = null;


    /**
     * Back is overridden without calling super, so the default finish-and-pop is replaced by
     * finishing and starting a new eightytwo.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(eightythree.this, eightytwo.class);
        int requestCode = 0;
        // finish only schedules the close for when control returns to the framework, so the launch
        // on the next line still runs from this activity.
        eightythree.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * Builds the menu once per instance. Every id looked up below must exist in eightymthruz,
     * because findViewById returns null for a missing id and the following setOnClickListener call
     * would throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and the fullscreen flags are set before setContentView, because requesting
        // a window feature after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.eightymthruz);

        // In each block the local Button and the target class share one name. In macgyver.class
        // the name is read as the type, since a class literal only takes a type name.
        Button macgyver = findViewById(R.id.macgyver);
        macgyver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The field is read when the click happens, not when the listener is created, so a
                // player assigned later would still be stopped.
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // view.getContext() is the context the button was inflated with, this activity, so
                // the intent targets a class in this app.
                Intent myIntent = new Intent(view.getContext(), macgyver.class);
                int requestCode = 0;
                // Finishing before the launch keeps this menu out of the back stack under the
                // screen it opens.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens matlock with the same stop, finish, launch order. The fourteen blocks share no
        // helper, so a change to the pattern has to be repeated in each one.
        Button matlock = findViewById(R.id.matlock);
        matlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), matlock.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens miamivice. Every launch in this class passes request code 0.
        Button miamivice = findViewById(R.id.miamivice);
        miamivice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), miamivice.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens onlyfools. The target must be declared in the app manifest, or
        // startActivityForResult throws ActivityNotFoundException.
        Button onlyfools = findViewById(R.id.onlyfools);
        onlyfools.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), onlyfools.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens peeweesplayhouse. The anonymous listener captures the enclosing activity, not a
        // copy of mediaPlayer.
        Button peeweesplayhouse = findViewById(R.id.peeweesplayhouse);
        peeweesplayhouse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), peeweesplayhouse.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens poirot. Listeners are attached in onCreate, so a recreated instance, for example
        // after rotation, wires its new buttons again.
        Button poirot = findViewById(R.id.poirot);
        poirot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), poirot.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens reddwarf. The anonymous listener has no finish of its own, so the call resolves to
        // the enclosing activity's finish.
        Button reddwarf = findViewById(R.id.reddwarf);
        reddwarf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), reddwarf.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens spenser. startActivityForResult here is likewise the enclosing activity's method.
        Button spenser = findViewById(R.id.spenser);
        spenser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), spenser.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens stelsewhere. findViewById is generic, so the Button type on the left is what sets
        // its return type.
        Button stelsewhere = findViewById(R.id.stelsewhere);
        stelsewhere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), stelsewhere.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens talesfromthecrypt. The requestCode local is created fresh on each click and only
        // passed through.
        Button talesfromthecrypt = findViewById(R.id.talesfromthecrypt);
        talesfromthecrypt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), talesfromthecrypt.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens thirtysomething. No extras are put on the intent, so the target receives only its
        // class.
        Button thirtysomething = findViewById(R.id.thirtysomething);
        thirtysomething.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), thirtysomething.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens tjhooker with the same stop, finish, launch order.
        Button tjhooker = findViewById(R.id.tjhooker);
        tjhooker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), tjhooker.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens voltron with the same stop, finish, launch order.
        Button voltron = findViewById(R.id.voltron);
        voltron.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), voltron.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Last button wired. onCreate ends after this block without setting up any other state.
        Button yomtvraps = findViewById(R.id.yomtvraps);
        yomtvraps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), yomtvraps.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
