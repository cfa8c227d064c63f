/*
 * Shows a full-screen menu whose ten buttons each open the activity class named like the button's
 * id, and sends back to MainActivity. onCreate wires every button to the same sequence: stop the
 * player field if it is set, finish this menu, then start the target with request code 0. The menu
 * finishes itself before each launch, so it leaves the back stack instead of staying beneath the
 * next screen. No data is passed along, because each intent carries only its target class.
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
public class ninety extends Activity {
    /**
     * Optional player that each button listener stops, when it is set, before leaving the menu.
     */
    MediaPlayer mediaPlayer = null;


    /**
     * super is not called, so the default back handling does not run; instead the menu closes and
     * MainActivity is started in its place.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(ninety.this, MainActivity.class);
        int requestCode = 0;
        ninety.this.finish();
        // finish() only schedules the close, so the launch that follows it still goes ahead from
        // this activity.
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because requesting a window
        // feature after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout has to contain every id looked up below; a missing one makes findViewById
        // return null and the following setOnClickListener call throw.
        setContentView(R.layout.ninetyathrul);

        Button blossom = findViewById(R.id.blossom);
        blossom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // Here `blossom.class` names the target activity type, not the local button of the
                // same name, since a class literal always resolves to a type.
                Intent myIntent = new Intent(view.getContext(), blossom.class);
                int requestCode = 0;
                // Finishing before the start drops this menu from the back stack, so back on the
                // opened screen cannot return here through the stack.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button diagnosismurder = findViewById(R.id.diagnosismurder);
        diagnosismurder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), diagnosismurder.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button familyguy = findViewById(R.id.familyguy);
        familyguy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), familyguy.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button freaksandgeeks = findViewById(R.id.freaksandgeeks);
        freaksandgeeks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), freaksandgeeks.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button homeimprovement = findViewById(R.id.homeimprovement);
        homeimprovement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), homeimprovement.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Same stop, finish, start order as above; the class literal again refers to the activity,
        // not the button variable.
        Button lawandorder = findViewById(R.id.lawandorder);
        lawandorder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), lawandorder.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button lawandordersvu = findViewById(R.id.lawandordersvu);
        lawandordersvu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), lawandordersvu.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button mrbean = findViewById(R.id.mrbean);
        mrbean.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), mrbean.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button rock = findViewById(R.id.rock);
        rock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), rock.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Last entry; adding a show means a new button id in the layout plus a listener built the
        // same way.
        Button thedrewcareyshow = findViewById(R.id.thedrewcareyshow);
        thedrewcareyshow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), thedrewcareyshow.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
