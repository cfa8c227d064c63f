/*
 * Shows a full-screen menu whose buttons each open one show's screen, and whose back key returns
 * to sixtytwo. Every button handler follows the same order: stop the player if one is set, finish
 * this activity, then start the target. Because of that order, this menu never stays underneath
 * the screen it opens. The mediaPlayer field is the only state the handlers read. All handlers are
 * attached in onCreate, so the layout must already hold every id looked up there.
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

public class sixtythree extends Activity {
    /**
     * Read by every button handler; while it is null, the handlers skip the stop call and go
     * straight to navigation.
     */
    MediaPlayer mediaPlayer = null;


    /**
     * When this menu is opened from sixtytwo, that screen has already finished itself, so the
     * default back action would leave the app's screens. This override relaunches sixtytwo
     * explicitly instead. Calling finish before the start still works, because finish only
     * schedules the close and the start call runs on the still-live activity.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(sixtythree.this, sixtytwo.class);
        int requestCode = 0;
        sixtythree.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws if a window
        // feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is passed as both value and mask, so only that bit of the window flags
        // changes and the status bar is hidden.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every id looked up below must exist in this layout. For a missing id, findViewById
        // returns null and the following setOnClickListener throws NullPointerException.
        setContentView(R.layout.sixtymthruz);

        // The Button shares its name with its target activity. Inside the listener, startrek.class
        // still means the activity type, because a class literal is always read as a type name and
        // the local variable does not shadow it.
        Button startrek = findViewById(R.id.startrek);
        startrek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stopping before leaving keeps sound from running after this screen is gone; with
                // no player set, this step does nothing.
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // view.getContext() is the context the button was inflated with; the Intent takes
                // the package from it and the class from startrek.class.
                Intent myIntent = new Intent(view.getContext(), startrek.class);
                int requestCode = 0;
                // finish runs before the start call, so pressing back on the opened screen will
                // not find this menu underneath it.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Each handler builds a fresh Intent on every tap, so no state carries over between taps
        // except mediaPlayer.
        Button thatgirl = findViewById(R.id.thatgirl);
        thatgirl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), thatgirl.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // The listener is an anonymous inner class, so finish and startActivityForResult inside it
        // act on this sixtythree instance.
        Button thunderbirds = findViewById(R.id.thunderbirds);
        thunderbirds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), thunderbirds.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button wildwildwest = findViewById(R.id.wildwildwest);
        wildwildwest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), wildwildwest.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // The id and the target class are both referenced by name, so renaming scoobydoo in the
        // layout or in the class without updating this block fails compilation here.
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

        Button routesixsix = findViewById(R.id.routesixsix);
        routesixsix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), routesixsix.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button supercar = findViewById(R.id.supercar);
        supercar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), supercar.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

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

        Button rogerramjet = findViewById(R.id.rogerramjet);
        rogerramjet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), rogerramjet.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // No list drives these handlers. Adding a show means adding a button with a matching id to
        // sixtymthruz and another copy of this block.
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

        Button mightyhercules = findViewById(R.id.mightyhercules);
        mightyhercules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), mightyhercules.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button missionimpossible = findViewById(R.id.missionimpossible);
        missionimpossible.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), missionimpossible.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button montypython = findViewById(R.id.montypython);
        montypython.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), montypython.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button mayberryrfd = findViewById(R.id.mayberryrfd);
        mayberryrfd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), mayberryrfd.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button munsters = findViewById(R.id.munsters);
        munsters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), munsters.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button manfromuncle = findViewById(R.id.manfromuncle);
        manfromuncle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), manfromuncle.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button themonkees = findViewById(R.id.themonkees);
        themonkees.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), themonkees.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button voyagetothebottom = findViewById(R.id.voyagetothebottom);
        voyagetothebottom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), voyagetothebottom.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // This is the last handler wired. Nothing else runs in onCreate after it, so every button
        // is live once the layout is shown.
        Button timetunnel = findViewById(R.id.timetunnel);
        timetunnel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), timetunnel.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
