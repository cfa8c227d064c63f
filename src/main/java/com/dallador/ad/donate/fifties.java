/*
 * Fullscreen menu built from the fiftiesathrul layout. onCreate wires seven buttons, each of which
 * stops mediaPlayer if it is set, finishes this screen and launches its target. Back finishes and
 * relaunches MainActivity. Because the screen finishes itself before each launch, it is not left
 * in the back stack under the screen it opens.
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
public class fifties extends Activity {
    /**
     * Starts null, and every handler checks it before stopping it, so a missing player never holds
     * up navigation.
     */
    MediaPlayer mediaPlayer = null;


    /**
     * Back is overridden without super, so the default pop is replaced by finishing and explicitly
     * launching MainActivity.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(fifties.this, MainActivity.class);
        int requestCode = 0;
        fifties.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, because requesting them afterwards
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each id looked up below must exist in this layout, since findViewById returns null for a
        // missing id and setOnClickListener would then throw.
        setContentView(R.layout.fiftiesathrul);

        // In each block the local Button and the target class share one name. In
        // batmasterson.class the name is read as the type, since a class literal only takes a type
        // name.
        Button batmasterson = findViewById(R.id.batmasterson);
        batmasterson.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The field is read when the click happens, not when the listener is created.
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // view.getContext() returns this activity, the context the button was inflated
                // with.
                Intent myIntent = new Intent(view.getContext(), batmasterson.class);
                int requestCode = 0;
                // finish only schedules the close, so the launch on the next line still runs from
                // this activity.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens bonanza. finish and startActivityForResult inside the anonymous listener resolve
        // to the enclosing activity's methods.
        Button bonanza = findViewById(R.id.bonanza);
        bonanza.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), bonanza.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens gunsmoke. The intent carries no extras, only the target class.
        Button gunsmoke = findViewById(R.id.gunsmoke);
        gunsmoke.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), gunsmoke.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens honeymooners. The target must be declared in the app manifest, or the launch
        // throws ActivityNotFoundException.
        Button honeymooners = findViewById(R.id.honeymooners);
        honeymooners.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), honeymooners.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens ilovelucy. Every launch in this class passes request code 0.
        Button ilovelucy = findViewById(R.id.ilovelucy);
        ilovelucy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ilovelucy.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens lassie. Listeners are attached in onCreate, so a recreated instance wires its new
        // buttons again.
        Button lassie = findViewById(R.id.lassie);
        lassie.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), lassie.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Last of the seven. The blocks share no helper, so any change to the stop, finish, launch
        // pattern has to be made in each one.
        Button leaveittobeaver = findViewById(R.id.leaveittobeaver);
        leaveittobeaver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), leaveittobeaver.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
