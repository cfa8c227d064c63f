/*
 * Runs the screen for one TV show. Its buttons stream the theme audio, open a bio dialog, save the
 * theme as the default ringtone, switch to the video screen, or stop playback. Loading the audio
 * and saving the ringtone each run on a background thread behind a progress dialog and come back
 * through runOnUiThread. The mp field is shared: each listen replaces it, pause, back, watch and
 * save stop it, and destroy releases it. When the storage permission is missing, the download
 * button asks for it, and onRequestPermissionsResult carries the save on after it is granted.
 */
package com.dallador.ad.donate;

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
import android.view.View.OnClickListener;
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

public class youbet extends Activity {

    protected static final String TAG = null;
    /**
     * Null until a load succeeds, and every use checks for null first.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * The same address appears as a literal in saveringtone, so the streamed and the saved audio
     * only match while both are changed together.
     */
    Uri audioUri = Uri.parse("http://media.example/YouBetYourLife.mp3");

    /**
     * Stops playback, finishes this screen and starts the fiftiesthree screen. The player is
     * released later in onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }

        Intent myIntent = new Intent(this, fiftiesthree.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // mp is assigned in the same step that sets held, so it is non-null here.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the load callback on the UI thread: while this is true, a player that has just
        // loaded waits in held instead of starting.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy. Setting mp to null keeps later null
        // checks from using the released player.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);


        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old player is stopped and released before a new one loads, so at most one
                // exists at a time.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP","ONCLICK");
                // The indeterminate dialog stays up until the UI callback dismisses it, on success
                // or failure.
                final ProgressDialog myPD = ProgressDialog.show(youbet.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{
                            Log.d("MP","STARTING");
                            // MediaPlayer.create prepares synchronously and blocks on the network,
                            // hence the separate thread. If it returns null, nothing plays and the
                            // user is told.
                            created = MediaPlayer.create(youbet.this, audioUri);
                        }catch (Exception e) {}
                        // A final copy so the Runnable can capture the result.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    // Errors from dismiss are ignored so the branches below still
                                    // run.
                                    myPD.dismiss();
                                }catch (Exception e) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // Example: pressing listen and leaving the app before loading
                                    // ends sets held, and the next onResume starts playback.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP","STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }

        });

        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(youbet.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("You Bet Your Life");
                TextView text = dialog.findViewById(R.id.text);
                // fromHtml turns the bold tags, line breaks and &nbsp; entities into styled text.
                CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1950 <br><br><b>Last Episode:</b> &nbsp;1961<br><br><b>Summary:</b>&nbsp; Groucho Marx hosts a quiz show which features a series of competitive questions and a great deal of humourous conversation.");
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.youbetyourlife);
                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves right away when the permission is held. Otherwise the save waits for
                // onRequestPermissionsResult.
                if (hasPermissions()){
                    saveringtone();
                }else{
                    requestPerms();
                }
            }
        });




        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                }
                // Stops audio before switching, and finishes this screen so that back on the video
                // screen builds a new one.
                Intent myIntent = new Intent(v.getContext(), youbetwatch.class);

                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops without releasing: mp keeps the stopped player until the next listen or
                // onDestroy releases it.
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /**
     * Stops at the first permission not granted and returns false. It returns true only when all
     * entries are granted, which with the one entry here means that permission.
     */
    private boolean hasPermissions() {
        boolean granted = false;
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        for (String perm: perms) {
            if(checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED){
                granted = true;
            }else{
                return granted;
            }
        }
        return granted;
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Shows an explanation first. Pressing OK asks the system on API 23 and later, while older
     * versions grant storage at install and need no request.
     */
    private void requestPerms() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                        // Runtime permission requests exist from API 23 on
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(perms, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing to do, the dialog just closes
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        // Saves only if every result is granted. An empty grantResults array makes the flag false,
        // so saveringtone does not run.
        switch (permsRequestCode) {
            case PERMS_REQUEST_CODE:
                boolean WRITE_EXTERNAL_STORAGE = grantResults.length > 0;
                for (int res: grantResults) {
                    // if user granted all preset permissions.
                    WRITE_EXTERNAL_STORAGE = WRITE_EXTERNAL_STORAGE && res == PackageManager.PERMISSION_GRANTED;
                }
                if (WRITE_EXTERNAL_STORAGE) {
                    saveringtone();
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The toast appears only when the system would show a rationale, that is,
                    // after a denial without the never-ask-again choice. Otherwise nothing is
                    // shown.
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    /**
     * Stops playback and shows a progress dialog. A worker thread then downloads the theme to the
     * ringtones directory, registers it in MediaStore as a ringtone and sets it as the default
     * ringtone, and the UI thread shows the outcome.
     */
    private void saveringtone() {
        if (mp != null) {
            mp.stop();
        }
        Log.d("MP","ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        // If mkdirs fails, the thrown IOException is caught below, saved stays
                        // false and the failure toast is shown.
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    getit = new BufferedInputStream(new URL("http://media.example/YouBetYourLife.mp3").openStream());
                    // This path must equal the directory and file name used for k below and for
                    // the delete in finally, or the MediaStore row and the cleanup point at a
                    // different file.
                    FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/YouBetYourLife.mp3");
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte[] data = new byte[1024];
                    // Copies in 1024-byte reads until read returns -1. Writing only readed bytes
                    // keeps a short last chunk, such as 300 bytes, from adding stale buffer
                    // contents.
                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }

                    bout.close();
                    getit.close();
                    saveit.close();
                    // Marked saved once the file is complete and closed. Later MediaStore or
                    // ringtone errors do not undo this, so the toast still reports success.
                    saved = true;
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", "YouBetYourLife.mp3");

                    ContentValues values = new ContentValues();

                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "You Bet Your Life");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "You Bet Your Life");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);


                    // Selects the internal or external audio table by path so the row matches
                    // where the file lives.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

                    Uri newUri = getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(youbet.this, RingtoneManager.TYPE_RINGTONE, newUri);
                }catch (Exception e) {} finally {
                    // These closes cover an exception partway through the copy. Errors from
                    // closing already closed streams are ignored.
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    // bout is set only after the output file is opened, so the partial file is
                    // removed only when it could exist.
                    if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/YouBetYourLife.mp3").delete();
                }
                // A final copy of the flag for the UI Runnable.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }catch (Exception e) {}
                    }
                });
            }
        }.start();
    }
}
