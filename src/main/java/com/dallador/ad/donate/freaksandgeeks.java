/*
 * Runs one TV show's page. Its buttons stream the show's theme, show a bio dialog, open the video
 * screen, stop playback and save the theme as the default ringtone. Loading and downloading each
 * run on a worker thread behind a progress dialog and post their result to the UI thread.
 * mediaPlayer holds at most one player: it is replaced on each listen tap, stopped on pause and
 * released in onDestroy. paused and held let a player that finishes loading during a pause start
 * on resume. Saving requires write-storage permission and starts either directly or from the
 * permission callback.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class freaksandgeeks extends Activity {
    protected static final String TAG = null;
    /**
     * Links the permission request to its callback; a result carrying any other code is treated as
     * denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * saveringtone fetches the same address, written there as a literal, so both must change
     * together.
     */
    Uri audioUri=Uri.parse("http://media.example/FreaksandGeeks.mp3");
    /**
     * Assigned only on the UI thread by the loader callback, and cleared by the listen button and
     * onDestroy.
     */
    MediaPlayer mediaPlayer=null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops playback and swaps this screen for the ninety screen; finish precedes the launch, and
     * request code 0 is never read back.
     */
    public void onBackPressed() {

        if (mediaPlayer != null)
            mediaPlayer.stop();
        Intent myIntent = new Intent(freaksandgeeks.this, ninety.class);
        freaksandgeeks.this.finish();
        freaksandgeeks.this.startActivityForResult(myIntent, 0);
    }

    /**
     * Frees the stored player; a player still loading when the screen dies is released by the
     * loader's callback instead.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // No null check is needed because held is set only right after mediaPlayer is assigned.
        if (held) { held = false; mediaPlayer.start(); }
    }

    /**
     * paused is set before stopping, so a load that completes during the pause is held rather than
     * started.
     */
    protected void onPause() {
        super.onPause();
        paused = true;

        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any earlier player is released before a new one loads, so repeated taps never
                // leave two players alive.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                Log.d("MP","ONCLICK");
                // Indeterminate dialog; the callback below dismisses it whether or not loading
                // worked.
                final ProgressDialog myPD=ProgressDialog.show( freaksandgeeks.this,"Please wait...", "Loading the media file...",true);
                new Thread() {public void run() {
                    MediaPlayer created = null;
                    try {
                        Log.d("MP","STARTING");
                        // The blocking create runs here rather than on the UI thread; a null
                        // return and a thrown exception both leave created null.
                        created = MediaPlayer.create(freaksandgeeks.this, audioUri );
                    } catch (Exception e) {   }
                    final MediaPlayer player = created;
                    // Runs on the UI thread, so it cannot interleave with onPause, onResume or
                    // onDestroy changing the flags it reads.
                    freaksandgeeks.this.runOnUiThread(new Runnable() {public void run() {
                        try {
                            myPD.dismiss();
                        } catch (Exception e) { }
                        // A null player produces the error toast. If the screen was destroyed
                        // meanwhile, onDestroy has already run, so the player is released here.
                        // Otherwise it is stored and started, or held while paused.
                        if (player == null) {
                            Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                        } else if (isDestroyed()) {
                            player.release();
                        } else {
                            mediaPlayer = player;
                            if (paused) held = true; else mediaPlayer.start();
                            Log.d("MP","STARTED");
                        }
                    }});}}.start();
            }
        });

        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dialog biodialog = new Dialog(freaksandgeeks.this);
                biodialog.setContentView(R.layout.message);
                biodialog.setTitle("Freaks and Geeks");
                TextView text = biodialog.findViewById(R.id.text);
                // fromHtml turns the bold tags into bold labels, each br into a line break and
                // each nbsp entity into a space.
                CharSequence biodescription2 = Html.fromHtml("<b>First Aired:</b>&nbsp; 1999 <br><br><b>Last Episode:</b> &nbsp;2000<br><br><b>Summary:</b>&nbsp; A high school mathlete starts hanging out with a group of burnouts while her younger brother navigates his freshman year.");
                text.setText(biodescription2);
                ImageView image = biodialog.findViewById(R.id.image);
                // This drawable is referenced directly, so the compiler checks that it exists.
                image.setImageResource(R.drawable.freaksandgeeks);
                biodialog.show();
            }
        });


        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With the permission held, the save starts now. Otherwise it resumes from
                // onRequestPermissionsResult once the user grants the request.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });


        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                // Replaces this screen with the video screen, whose back button opens a new
                // instance of this one.
                Intent myIntent = new Intent(v.getContext(), freaksandgeekswatch.class);
                freaksandgeeks.this.finish();
                freaksandgeeks.this.startActivityForResult(myIntent, 0);

            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops without releasing; the player is freed on the next listen tap or in
                // onDestroy.
                if (mediaPlayer != null)
                    mediaPlayer.stop();
             }
        });


    }

    /**
     * Returns false on the first permission not granted, so with one entry it reports whether
     * write-storage access is held.
     */
    private boolean hasPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String perms : permissions){
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the reason before the system prompt; only OK leads to requestPermissions.
     */
    private void requestPerms() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.");
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // Runtime permission requests exist only from API 23; below that, OK makes
                        // no request and no save follows.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }

                    }
                });

        builder1.setNegativeButton(
                " ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


        AlertDialog alert = builder1.create();
        alert.show();

    }

    /**
     * The save starts only for this activity's request code with at least one result, all of them
     * granted.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allowed = true;

        switch (requestCode){
            case PERMS_REQUEST_CODE:

                // An empty result, as when the request is interrupted, stays false; for example
                // {GRANTED} passes and {DENIED} fails.
                allowed = grantResults.length > 0;
                for (int res : grantResults){
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }

                break;
            default:
                allowed = false;
                break;
        }

        if (allowed){

            saveringtone();
            //user has allowed this permission

        } else {
            // The toast appears only while a rationale would still be offered; after a permanent
            // denial the method stays silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Downloads the theme to the ringtone directory on a worker thread and registers it with the
     * media store as a ringtone. It then sets the file as the default ringtone and shows a toast
     * with the outcome.
     */
    private void saveringtone()
    {

        if (mediaPlayer != null)
            mediaPlayer.stop();

        Log.d("MP","ONCLICK");
        final ProgressDialog myPD=ProgressDialog.show( freaksandgeeks.this,"Please wait...", "Saving your ringtone, go to phone settings to set it....",true);
        new Thread() {public void run() {
            boolean saved = false;
            try {

                // A missing directory is created; if mkdirs fails, the thrown IOException lands in
                // the catch below and the user sees the failure toast.
                File sddir = new File(     "/storage/emulated/0/Download/audio/ringtones") ;
                if (!sddir.exists()) {
                    if (!sddir.mkdirs()) {
                        Log.e(TAG, "Create dir in sdcard failed");
                        throw new IOException("Create dir in sdcard failed");
                    }
                }
                // The outer finally closes this input stream even if opening the output file
                // fails.
                BufferedInputStream getit = new BufferedInputStream(new URL("http://media.example/FreaksandGeeks.mp3").openStream());
                try {
                    // Path must match the directory and file name used for the media store entry
                    // below.
                    FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/FreaksandGeeks.mp3");
                    try {
                        BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                        byte[] data = new byte[1024];
                        // Reads at most 1024 bytes at a time until read returns -1; for example,
                        // 2500 bytes could arrive as 1024, 1024 and 452.
                        int readed = getit.read(data, 0, 1024);
                        while(readed != -1) {
                            bout.write(data, 0, readed);
                            readed = getit.read(data, 0, 1024);
                        }
                        // Flushes the last partial buffer into the file before the copy counts as
                        // done.
                        bout.close();
                    } catch (Exception e) {
                        // Removes the partial file after a failed copy and rethrows so saved stays
                        // false.
                        new File("/storage/emulated/0/Download/audio/ringtones/FreaksandGeeks.mp3").delete();
                        throw e;
                    } finally {
                        saveit.close();
                    }
                } finally {
                    getit.close();
                }
                // Marks the file as written; an error in the registration steps below is logged
                // but still reports success.
                saved = true;

                // Register the downloaded file in the media store and make it the default ringtone
                File k = new File("/storage/emulated/0/Download/audio/ringtones", "FreaksandGeeks.mp3");
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "Freaks and Geeks");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, "Freaks and Geeks");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                // Chooses the audio table matching the path; the row URI returned by insert
                // becomes the default ringtone.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                Uri newUri = getContentResolver().insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(freaksandgeeks.this,
                        RingtoneManager.TYPE_RINGTONE, newUri);
            } catch (Exception e) {
                // Logs whichever step failed: directory creation, download or media store
                // registration.
                Log.e("MP", "Saving ringtone failed", e);
            }
            // Final copy so the UI-thread runnable can read the outcome.
            final boolean ok = saved;
            freaksandgeeks.this.runOnUiThread(new Runnable() {public void run() {
                try {
                    myPD.dismiss();
                    Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                } catch (Exception e) { }
            }});}}.start();


    }
}
