/*
 * Displays a full-screen menu of nine show buttons from twothoumthruz. Each button is bound in
 * onCreate to a listener that stops the mediaPlayer field when set, finishes this activity and
 * starts the activity whose class name matches the button's id. Back does the same for
 * MainActivity. The menu therefore leaves the back stack whenever it hands over to another screen.
 * No extras or results pass between screens.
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
public class twothouthree extends Activity {
    MediaPlayer mediaPlayer = null;


    /**
     * Finishing before launching means MainActivity replaces this menu instead of stacking on it.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(twothouthree.this, MainActivity.class);
        int requestCode = 0;
        twothouthree.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * The no-title and fullscreen requests come before setContentView, because window features
     * cannot be changed after content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.twothoumthruz);

        // In every listener below, finish() and startActivityForResult resolve to the enclosing
        // twothouthree instance, since View.OnClickListener declares neither method.
        Button ncis = findViewById(R.id.ncis);
        ncis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // The Button is a local named ncis, but ncis.class still means the activity type.
                // A class literal is always resolved as a type name, so the two never clash.
                Intent myIntent = new Intent(view.getContext(), ncis.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // ncisla is a separate id and class from ncis. Swapping one id in the layout would open
        // the other show.
        Button ncisla = findViewById(R.id.ncisla);
        ncisla.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), ncisla.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // The stop-finish-start order is the same in each listener, so no show screen opens with
        // this menu still beneath it.
        Button phineasferb = findViewById(R.id.phineasferb);
        phineasferb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), phineasferb.class);
                int requestCode = 0;
                // finish() only marks this activity for destruction. The launch on the next line
                // still runs from the same click.
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button scrubs = findViewById(R.id.scrubs);
        scrubs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), scrubs.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // A missing sonsofanarchy id in twothoumthruz returns null here, and setOnClickListener
        // then throws while the menu is being created.
        Button sonsofanarchy = findViewById(R.id.sonsofanarchy);
        sonsofanarchy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), sonsofanarchy.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // The target class must also be declared in the manifest, or the click fails with
        // ActivityNotFoundException.
        Button startrekenterprise = findViewById(R.id.startrekenterprise);
        startrekenterprise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), startrekenterprise.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // view.getContext() here is this activity, because the button was inflated by
        // setContentView.
        Button stillgame = findViewById(R.id.stillgame);
        stillgame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), stillgame.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // Binding another listener to the same id would replace this one, since a View holds a
        // single click listener.
        Button theoc = findViewById(R.id.theoc);
        theoc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), theoc.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        // yogabbagabba is the last button wired. A button added to the layout without a matching
        // block does nothing when pressed.
        Button yogabbagabba = findViewById(R.id.yogabbagabba);
        yogabbagabba.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), yogabbagabba.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
