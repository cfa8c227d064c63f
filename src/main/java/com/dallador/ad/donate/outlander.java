/*
 * Drives one TV theme screen. The listen button loads the theme audio on a worker thread and hands
 * the finished player back to the UI thread, which stores it in mp. The bio button opens a dialog
 * built from biodescription and IMGNAME, and the watch button swaps this screen for
 * outlanderwatch. The download button checks the storage permission, asking for it through
 * requestPerms and onRequestPermissionsResult when needed, then runs saveringtone, which copies
 * audioUrl to ringtonePath off the UI thread and reports by toast. The lifecycle methods stop mp
 * on pause and release it on destroy, while paused and held defer a load that completes during a
 * pause until onResume.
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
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
import java.net.URLConnection;

public class outlander extends Activity {

    /**
     * Passed as the log tag when the ringtone directory can't be created.
     */
    protected static final String TAG = null;
    /**
     * Sent with requestPermissions; onRequestPermissionsResult treats any other request code as a
     * denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * The listen button streams from here. The ringtone download reads audioUrl instead,
     * which holds the same address.
     */
    Uri audioUri = Uri.parse("http://media.example/outlander.mp3");
    /**
     * Joined to the ringtone directory to build the path registered with MediaStore, so it has to
     * match the last segment of ringtonePath, where the bytes are really written.
     */
    String song = "outlander.mp3";
    /**
     * Looked up at runtime as a drawable name by getIdentifier, which yields 0 when no drawable
     * has this name.
     */
    String IMGNAME = "outlander";
    String audioUrl = "http://media.example/outlander.mp3";
    /**
     * Download target; its parent is the directory saveringtone creates, so the two paths must
     * stay in step.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/outlander.mp3";

    /**
     * Used as the bio dialog title and as both TITLE and ARTIST of the MediaStore row.
     */
    String artist = "Outlander";

    /**
     * Rendered through Html.fromHtml, so the tags and &nbsp; entities become formatting rather
     * than literal text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 2014 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; Follows the story of Claire Randall, a married combat nurse from 1945 who is mysteriously swept back in time to 1743, where she is immediately thrown into an unknown world where her life is threatened. When she is forced to marry Jamie Fraser, a chivalrous and romantic young Scottish warrior, a passionate relationship is ignited that tears Claire's heart between two vastly different men in two irreconcilable lives.";

    /**
     * Null until the first successful load, after the listen button releases it, and after
     * onDestroy; only UI-thread code assigns it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    // When hit back, return to the show list
    @Override
    public void onBackPressed() {

        // stop music on back
        if (mp != null) {
            mp.stop();
        }

        // finish() runs before the list is started, so this screen leaves the back stack and back
        // from the list does not return here.
        Intent myIntent = new Intent(this, todaythree.class);
        int dallador = 0;

        finish();
        startActivityForResult(myIntent, dallador);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mp gets a fresh player, so mp is non-null here and a load
        // that finished while paused starts now.
        if (held) { held = false; mp.start(); }
    }

    // close audio if window not active
    @Override
    protected void onPause() {
        super.onPause();
        // Read by the load callback to decide between starting now and deferring to onResume.
        paused = true;
        if (mp != null) {
            // Stopping here ends playback whenever the screen leaves the foreground.
            mp.stop();
        }

    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            // Releasing frees the native player; nulling mp keeps later handlers from touching a
            // released instance.
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must contain the listen, bio, download, watch and stop ids looked up below.
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //stop any running tracks
                if (mp != null) {
                    // The old player is released and cleared before a new load so a late stop or
                    // pause can't reach it.
                    mp.release();
                    mp = null;
                }
                Log.d("MP","ONCLICK");
                // Show a progress dialog
                final ProgressDialog myPD = ProgressDialog.show(outlander.this, "Please wait...", "Loading the media file...", true);

                // MediaPlayer.create prepares synchronously and a network stream can block, so the
                // load runs off the UI thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{
                            Log.d("MP","STARTING");
                            // create returns null when the source can't be prepared, and any
                            // exception is swallowed, so both failures leave created null.
                            created = MediaPlayer.create(outlander.this, audioUri);

                        }catch (Exception e) { }
                        // Final copy so the UI-thread runnable can capture the result.
                        final MediaPlayer player = created;

                        // Create runnable for posting
                        runOnUiThread(new Runnable() {
                            public void run() {

                                try {
                                    // Errors from dismissing are ignored so the player below is
                                    // still handled.
                                    myPD.dismiss();
                                } catch (Exception e) { }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // While paused, playback waits for onResume via held;
                                    // otherwise it starts at once.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP","STARTED");
                                }
                            }
                        });
                    }}.start();
            }
        });

        // Button bio ab button
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is built on each click, titled with artist and showing the bio and
                // the drawable named by IMGNAME.
                final Dialog dialog = new Dialog(outlander.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                Spanned Bio = Html.fromHtml(biodescription);
                text.setText(Bio);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable",getPackageName()));
                dialog.show();
            }
        });

        // download ringtone button
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the permission already held the save starts at once; otherwise the
                // rationale dialog comes first and the save runs from onRequestPermissionsResult.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });

        // watch video button
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //stop any running tracks
                if (mp != null) {
                    // Playback is stopped before this screen finishes and the video screen takes
                    // its place.
                    mp.stop();
                }

                Intent myIntent = new Intent(v.getContext(), outlanderwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        // stop
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //stop any running tracks
                if (mp != null) {
                    // The player is only stopped, not released; the next listen click releases and
                    // reloads it.
                    mp.stop();
                }
            }
        });

    }

    // ringtone save routines  ////////////////////////////////////////////////////////////////////////////////////
    // Check for permissions
    private boolean hasPermissions(){
        // Set perms list
        String[] perms={"android.permission.WRITE_EXTERNAL_STORAGE"};

        // Check for permissions
        boolean allgranted=false;
        // allgranted starts false, turns true for each granted entry and the loop breaks at the
        // first denial; with the single entry the result equals that entry's state.
        for (int i = 0; i < perms.length; i++) {
            int res = checkCallingOrSelfPermission(perms[i]);
            if (res != PackageManager.PERMISSION_GRANTED) {
                allgranted=false;
                break;
            }
            else {allgranted=true;}
        }

        // return result
        return allgranted;
    }

    // request perms from user
    private void requestPerms() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The app explains the request first; only OK leads to the system prompt.
        dialog.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Runtime permissions exist from Marshmallow on
                        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
                            // Set perms list
                            String[] perms={"android.permission.WRITE_EXTERNAL_STORAGE"};
                            requestPermissions(perms, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // display and render our alert box
        dialog.show();
    }

    // on permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts true only if some result came back, so an empty array counts as denied.
        boolean isgranted=grantResults.length > 0;

        // Check the request result
        switch (requestCode) {
            case PERMS_REQUEST_CODE: {
                for (int res : grantResults) {

                    // Every requested permission must be granted
                    if (res==PackageManager.PERMISSION_GRANTED && isgranted==true) {
                        isgranted = true;
                    } else {
                        isgranted = false;
                    }
                }
                break;
            }
            default:
                isgranted = false;
                break;
        }

        // If permission is granted, write ringtone to storage
        if(isgranted) {
            // This callback runs on the UI thread, which saveringtone expects for its progress
            // dialog.
            saveringtone();
        } else {
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                // The toast shows only when the system would still offer a rationale; otherwise
                // the denial passes silently.
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // save ringtone routine
    private void saveringtone() {

        //stop any running tracks
        if (mp != null) {
            // Playback stops before the download so the theme isn't heard during the save.
            mp.stop();
        }

        Log.d("MP","ONCLICK");
        // Show a progress dialog
        final ProgressDialog myPD = ProgressDialog.show(outlander.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                // Set only once the file is fully written and closed; it decides the partial-file
                // cleanup and the toast text.
                boolean saved = false;
                try{

                    //set up directory
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if(!sddir.exists()) {
                        // mkdirs failure becomes an IOException, caught below with bout still
                        // null, so no file is deleted.
                        if(!sddir.mkdirs()){
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    //set up file from URL
                    URL url;
                    url = new URL(audioUrl);
                    URLConnection ucon;
                    ucon = url.openConnection();
                    getit = new BufferedInputStream(ucon.getInputStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte data[] = new byte[1024];
                    int readed;
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte file reads
                    // 1024, 1024, 452, then -1.
                    readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    bout.close();
                    getit.close();
                    saveit.close();
                    // The MediaStore and RingtoneManager steps below run after this, so a failure
                    // in them still reports success and keeps the file.
                    saved = true;


                    // Get the content resolver
                    // Write the new ringtone
                    // Assert the new ringtone as the default
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // Picks the audio content table for the storage volume that holds the path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(outlander.this,RingtoneManager.TYPE_RINGTONE, newUri);



                }catch (Exception e) { } finally {
                    try { if (bout != null) bout.close(); } catch (Exception e) { }
                    try { if (getit != null) getit.close(); } catch (Exception e) { }
                    // A copy that breaks midway has bout set and saved false, so the partial file
                    // is removed.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Final copy of the outcome for the UI-thread runnable.
                final boolean ok = saved;

                // Create runnable for posting
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Dismissal and toast share one try, so a failed dismiss also skips
                            // the toast.
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved." , Toast.LENGTH_LONG).show();
                        } catch (Exception e) { }
                    }
                });
            }}.start();
    }

}
