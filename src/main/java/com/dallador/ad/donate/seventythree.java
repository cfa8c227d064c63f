/*
 * Presents a full-screen, title-less menu from the seventymthruz layout in which every button runs
 * one fixed sequence: stop mediaPlayer if it is set, finish this screen, and start the show
 * activity named after the button with request code 0. Back closes the menu the same way and
 * starts MainActivity, so leaving by any route takes this menu off the stack.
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
public class seventythree extends Activity {
    /**
     * Shared by all the listeners and stays null unless something assigns it, which is why each
     * one tests it before stop().
     */
    MediaPlayer mediaPlayer = null;


    @Override
    public void onBackPressed() {
        // The default back handling is not called, so MainActivity is started fresh instead of
        // being returned to by popping the stack.
        Intent myIntent = new Intent(seventythree.this, MainActivity.class);
        int requestCode = 0;
        // Closing is only scheduled here; the launch on the next line still runs.
        seventythree.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The ids below must all exist in seventymthruz, or findViewById yields null and the
        // listener call throws.
        setContentView(R.layout.seventymthruz);

        // view.getContext() resolves to this activity, which serves as the Intent's source.
        Button maude = findViewById(R.id.maude);
        maude.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), maude.class);
                int requestCode = 0;
                // Finishing before starting means back on the maude screen will not come back to
                // this menu by itself.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens oddcouple after the same guarded stop.
        Button oddcouple = findViewById(R.id.oddcouple);
        oddcouple.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), oddcouple.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens phyllis; the target class must be in the manifest or the launch throws.
        Button phyllis = findViewById(R.id.phyllis);
        phyllis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), phyllis.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens rhoda through the same stop, finish and start order.
        Button rhoda = findViewById(R.id.rhoda);
        rhoda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), rhoda.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens rockfordfiles; request code 0 matches every other button here.
        Button rockfordfiles = findViewById(R.id.rockfordfiles);
        rockfordfiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), rockfordfiles.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens soap; a null mediaPlayer simply skips the stop.
        Button soap = findViewById(R.id.soap);
        soap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), soap.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens swat with the shared hand-off.
        Button swat = findViewById(R.id.swat);
        swat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), swat.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens thewaltons; to add a show, copy a block with a new id and class.
        Button thewaltons = findViewById(R.id.thewaltons);
        thewaltons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), thewaltons.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens ufo following the same sequence.
        Button ufo = findViewById(R.id.ufo);
        ufo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ufo.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens wkrp, again finishing this menu first.
        Button wkrp = findViewById(R.id.wkrp);
        wkrp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), wkrp.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Opens wonderwoman, the last wired button; any button not wired here ignores taps.
        Button wonderwoman = findViewById(R.id.wonderwoman);
        wonderwoman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), wonderwoman.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
