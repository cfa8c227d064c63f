/*
 * Shows a full-screen menu whose two buttons open sixty and sixtythree, and whose back key
 * relaunches MainActivity. Each button stops the player if one is set, finishes this menu and then
 * starts its target, the same order the opened screens use.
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

public class sixtytwo extends Activity {
    MediaPlayer mediaPlayer = null;


    @Override
    public void onBackPressed() {
        // This menu is not kept under the screens it opens, so back has to relaunch MainActivity
        // explicitly rather than rely on the default.
        Intent myIntent = new Intent(sixtytwo.this, MainActivity.class);
        int requestCode = 0;
        sixtytwo.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sixty);

        Button athurl = findViewById(R.id.athurl);
        athurl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), sixty.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

        Button mthruz = findViewById(R.id.mthruz);
        mthruz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mediaPlayer != null)
                    mediaPlayer.stop();
                // sixtythree's own back handler relaunches this class, so the two screens replace
                // each other instead of stacking.
                Intent myIntent = new Intent(view.getContext(), sixtythree.class);
                int requestCode = 0;
                finish();
                startActivityForResult(myIntent, requestCode);
            }
        });

    }
}
