/*
 * Shows one TV show's screen, with buttons that stream its theme audio, open a description dialog,
 * save the theme as the device ringtone, switch to a video screen and stop playback. The shared
 * MediaPlayer field mp is written only on the UI thread. The listen button builds a player on a
 * background thread and hands it back through runOnUiThread, while the lifecycle methods stop it
 * on pause and release it on destroy. The paused and held flags let a player that finishes loading
 * while the screen is paused wait and start on the next resume. Saving first checks the storage
 * permission, then may show an explanation dialog and the system request before the result
 * callback runs saveringtone, which downloads the file on a worker thread, registers it with
 * MediaStore and sets it as the default ringtone.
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
import android.text.Spanned;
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

/**
 * All per-show data the methods read is in the fields below, apart from the target screens of back
 * and watch and the ringtone directory written out in saveringtone.
 */
public class bobnewhart extends Activity {

    /**
     * This is the same address as audioUrl. This one is streamed for playback, and the other
     * is downloaded by saveringtone.
     */
    Uri audioUri = Uri.parse("http://media.example/bobnewhart.mp3");
    /**
     * Joined to the ringtone directory in saveringtone to rebuild the MediaStore path, so it must
     * match the last part of ringtonePath or the inserted record would point at a file that was
     * never written.
     */
    String song = "bobnewhart.mp3";
    /**
     * Looked up by name as a drawable resource each time the bio dialog opens; getIdentifier
     * returns 0 when no drawable has this name.
     */
    String IMGNAME = "bobnewhart";
    String audioUrl = "http://media.example/bobnewhart.mp3";
    /**
     * Target file of the download, inside the directory saveringtone creates; after a failed save
     * it is deleted so no partial file is left.
     */
    String ringtonePath ="/storage/emulated/0/Download/audio/ringtones/bobnewhart.mp3";
    /**
     * Used as the bio dialog title and as both the TITLE and ARTIST of the MediaStore record.
     */
    String artist = "The Bob Newhart Show";
    /**
     * Html.fromHtml parses this, so tags like <b> and <br> and entities like &nbsp; are rendered
     * rather than shown as text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1972 <br><br>" +
            "<b>Last Episode:</b> &nbsp;1978<br><br>" +
            "<b>Summary:</b>&nbsp; The professional and personal misadventures of a psychologist and his family, patients, friends and colleagues.";
    /**
     * Null until the first listen press. The UI thread assigns and stops it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Tag passed to Log.e when the ringtone directory cannot be created.
     */
    protected static final String TAG = null;

    /**
     * Sent with requestPermissions and checked in onRequestPermissionsResult; a result under any
     * other code is treated as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Stops any playing audio, finishes this screen and starts seventy explicitly, instead of
     * leaving the back step to the activity stack.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(bobnewhart.this, seventy.class);
        bobnewhart.this.finish();
        startActivityForResult(myIntent, 0);
        return;
    }

    /**
     * held is set only in the load callback, right after mp is assigned, so mp is non-null
     * whenever held is true here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    /**
     * paused is set before the stop so that a load finishing after this point holds its player
     * instead of starting it in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * Releases the player before super.onDestroy; a load still running when this happens sees
     * isDestroyed() in its callback and releases its own player.
     */
    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * The no-title feature must be requested before setContentView, which is why the window setup
     * comes first and the button listeners after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);


        // Each press releases the previous player rather than just stopping it, because every
        // press creates a new player.
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");

                // The final true makes the dialog indeterminate; it stays up until the UI-thread
                // callback dismisses it, whether or not the load worked.
                final ProgressDialog myPD = ProgressDialog.show(bobnewhart.this, "Please wait...", "Loading the media file...", true);
                // MediaPlayer.create prepares the stream before returning, so it runs here, off
                // the UI thread, to keep the screen responsive while it buffers.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null if the stream cannot be prepared. The dialog is
                            // still dismissed and the user is told.
                            created = MediaPlayer.create(bobnewhart.this, audioUri);
                        } catch (Exception e) {
                        }
                        // Copied into a final local so the Runnable below can read it.
                        final MediaPlayer player = created;
                        // Handing the result to the UI thread keeps every write to mp, paused and
                        // held on one thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Wrapped because the screen may already be gone by now; any
                                    // exception is ignored and the result is still handled.
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    // The screen was destroyed during the load, so the player is
                                    // released here rather than stored where nothing would free
                                    // it.
                                    player.release();
                                } else {
                                    // Only this branch stores the player; when paused, held makes
                                    // onResume start it later.
                                    mp = player;
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }

                            }
                        });

                    }
                }.start();
            }
        });

        // Builds a new dialog on every press from the message layout, filled with the show name,
        // the parsed description and the show image.
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Dialog dialog = new Dialog(bobnewhart.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);

                // set the custom dialog components - text and image
                TextView text = dialog.findViewById(R.id.text);

                Spanned htmlAsSpanned = Html.fromHtml(biodescription);
                text.setText(htmlAsSpanned);

                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(IMGNAME,"drawable",getPackageName()));

                dialog.show();
            }
        });

        // With write permission already granted, the save starts at once; otherwise the
        // explanation dialog leads to the system request, and the result callback starts the save.
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });

        // Stops the audio so it does not play over the video, then finishes this screen and opens
        // bobnewhartwatch, whose back press starts this screen again.
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), bobnewhartwatch.class);
                bobnewhart.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });

        // Stops without releasing; a later listen press releases this player and builds a new one.
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /**
     * Returns true only if every listed permission is granted, breaking at the first denial; with
     * the single entry here the result is just whether write storage is granted.
     */
    private boolean hasPermissions(){
        boolean hasPermissions = false;
        int res=0;
        //string array of permissions,
        String[] permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                hasPermissions = false;
                break;
            }else{
                hasPermissions = true;
            }
        }
        return hasPermissions;
    }

    /**
     * Explains the need first; only OK sends the system request, and only on API level M or later,
     * where runtime permissions exist, so on older versions nothing is requested from here.
     */
    private void requestPerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(bobnewhart.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String[] permissions = new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                })
        ;

        builder.show();
    }

    /**
     * Example: grantResults {GRANTED} keeps writeAccepted true and starts the save, while {DENIED}
     * turns it false. The denial toast shows only when the system would still offer a rationale,
     * which is the case when the user denied without choosing not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

        boolean writeAccepted=grantResults.length > 0;


        switch (permsRequestCode){
            case PERMS_REQUEST_CODE:
                // Every result must be granted. If grantResults is empty the loop does not run and
                // writeAccepted stays false.
                for (int res : grantResults){
                    // if user granted all permissions.
                    writeAccepted = writeAccepted && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // A result for any other request code never starts a save.
                writeAccepted = false;
                break;
        }

        if (writeAccepted){
            // if permissions are granted perform action.
            saveringtone();
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Toast.makeText(bobnewhart.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops audio, shows a blocking progress dialog and runs the network and file work on a new
     * thread. saved turns true only after the whole file is written and closed, and that flag
     * alone picks the final toast, so the MediaStore step that follows does not change the
     * message.
     */
    private void saveringtone(){

        if (mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");

        final ProgressDialog myPD = ProgressDialog.show(bobnewhart.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs also creates missing parents. If it fails, an exception skips the
                    // download.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // openStream connects over the network; any failure here or later lands in the
                    // catch with saved still false, so the failure toast is shown.
                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);//save file path
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte[] data = new byte[1024];
                    // Each read returns up to 1024 bytes and -1 at end of stream; for example, a
                    // 2500-byte file is written as chunks of 1024, 1024 and 452 bytes.
                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes its last partial buffer and closes saveit beneath it,
                    // so the later close of saveit has no further effect.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;
                    // Rebuilds the same path as ringtonePath from the directory and song.
                    java.io.File k = new java.io.File("/storage/emulated/0/Download/audio/ringtones",song);


                    // The record points at the written file and is flagged as a ringtone only, not
                    // as music, alarm or notification, so it lists among ringtones.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the media store and set as the ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // The returned content Uri names the new record and becomes the default
                    // ringtone on the next call.
                    Uri newUri = getContentResolver().insert(uri, values);

                    // If this call throws, the catch below swallows it; saved is already true, so
                    // the user still sees the saved message.
                    RingtoneManager.setActualDefaultRingtoneUri(bobnewhart.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e) {

                } finally {
                    // The closes are repeated here for the paths where an exception skipped the
                    // ones above; errors from them are ignored.
                    try {
                        if (bout != null) bout.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (getit != null) getit.close();
                    } catch (Exception e) {
                    }
                    // bout is set only after the output file was opened, so the file is deleted
                    // only when this run opened it and did not finish writing it.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Copied to a final local so the UI-thread Runnable can read it.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Exceptions are ignored, which also skips the toast if dismiss
                            // throws.
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved." , Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                        }

                    }
                });

            }
        }.start();

    }
}
