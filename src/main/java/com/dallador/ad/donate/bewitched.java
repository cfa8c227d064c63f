/*
 * Shows one TV show's theme screen. Listen streams the theme through a MediaPlayer that is built
 * on a worker thread. Bio opens a dialog with HTML text and a picture. Download saves the MP3 to
 * shared storage and makes it the default ringtone. Watch opens the video screen, and Stop halts
 * playback. The buttons and the lifecycle methods share the player field mp and touch it only on
 * the UI thread, because each worker thread hands its result back through runOnUiThread. Saving
 * needs WRITE_EXTERNAL_STORAGE; the request for it goes through an explanatory dialog, and a grant
 * leads back to saveringtone.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Most of the show-specific values sit in the fields below, and the listeners and saveringtone
 * read them from there.
 */
public class bewitched extends Activity {
    /**
     * Used only by Listen; it points at the same file that audioUrl downloads.
     */
    Uri audioUri = Uri.parse("http://media.example/bewitched.mp3");
    /**
     * The file name used for the MediaStore row; it must equal the last part of ringtonePath, or
     * the row would point at a file that was never written.
     */
    String song = "bewitched.mp3";
    /**
     * Resolved by name as a drawable resource when the Bio dialog opens.
     */
    String IMGNAME = "bewitched";
    String audioUrl = "http://media.example/bewitched.mp3";
    /**
     * The absolute target of the download; its directory is the one that saveringtone creates when
     * it is absent.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/bewitched.mp3";
    /**
     * Serves both as the Bio dialog title and as the title and artist of the saved ringtone.
     */
    String artist = "Bewitched";
    String biodescription = "<b>First Aired:</b>&nbsp; 1964 <br><br><b>Last Episode:</b> &nbsp;1972<br><br><b>Summary:</b>&nbsp; A witch married to an ordinary man cannot resist using her magic powers to solve the problems her family faces.";
    /**
     * Null until the first Listen press. It is assigned and stopped on the UI thread, and every
     * use checks for null first.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Bumped by each Listen press and each destroy; a prepared player only starts if it still matches.
     */
    private int playToken = 0;
    protected static final String TAG = null;
    /**
     * Ties requestPermissions to the matching case in onRequestPermissionsResult; any other code
     * there counts as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    @Override
    public void onBackPressed() {
        // Stops the theme, then finishes this screen before opening sixty, so this screen is
        // replaced rather than kept beneath it.
        if (mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(this, sixty.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onDestroy() {
        // Invalidates any player still loading, so its UI-thread callback releases that player
        // instead of starting it on a destroyed screen.
        playToken++;
        if (mp != null) {
            // Frees the native player; the null that follows keeps the later null checks from
            // touching it.
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only set in the same step that assigns mp, so mp is non-null here; this starts a
        // theme whose loading ended while the screen was paused.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording the pause lets a theme that finishes loading in the background wait in held
        // instead of playing.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        final Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second press discards the old player instead of reusing it, so each press
                // streams the theme from the start.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                // Example: one press takes token 1, and a second press before loading ends takes
                // token 2. When the first player arrives, 1 != 2, so it is released and only the
                // second one starts.
                final int token = ++playToken;
                Log.d("MP", "ONCLICK");
                // This indeterminate dialog stays up until the worker posts back, and it is the
                // only sign that loading is under way.
                final ProgressDialog myPD = ProgressDialog.show(bewitched.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer player = null;
                        try {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares synchronously over the network, so it
                            // runs off the UI thread. If it returns null or throws, nothing is
                            // started, and the dialog is still dismissed below.
                            player = MediaPlayer.create(bewitched.this, audioUri);
                        } catch (Exception e) {
                        }
                        final MediaPlayer created = player;
                        // The dialog can only be dismissed on the UI thread, and this runs whether
                        // or not playback started. The player only starts if no later press or
                        // destroy happened meanwhile.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (created != null) {
                                    if (token == playToken) {
                                        mp = created;
                                        // While the screen is paused, the start waits in held
                                        // until onResume.
                                        if (paused) held = true; else mp.start();
                                        Log.d("MP", "STARTED");
                                    } else {
                                        created.release();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }.start();
            }
        });

        final Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A fresh dialog is built from the message layout on each press.
                final Dialog dialog = new Dialog(bewitched.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                // biodescription contains tags and &nbsp;, so it is rendered through Html.fromHtml
                // instead of being set as plain text.
                Spanned mymark = Html.fromHtml(biodescription);
                text.setText(mymark);
                ImageView image = dialog.findViewById(R.id.image);

                // use the resources and the resource name
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });

        final Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without the permission, the save happens later from onRequestPermissionsResult,
                // once the user grants it.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });


        final Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops playback and finishes before opening bewitchedwatch; because that screen's
                // back key returns here, the two screens swap places rather than stacking.
                if (mp != null) {
                    mp.stop();
                }
                Context context = v.getContext();
                Intent intent = new Intent(context, bewitchedwatch.class);
                finish();
                startActivityForResult(intent, 0);
            }
        });

        final Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stop only stops playback; the stopped player stays in mp until the next Listen
                // press or onDestroy releases it.
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted; with one entry, this is just the
     * WRITE_EXTERNAL_STORAGE check.
     */
    private boolean hasPermissions() {
        String[] perms = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for(String perm : perms){
            if(checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    private void requestPerms(){
        // The explanation is shown first, and the system prompt appears only after OK.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String message = "In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.";
        alertDialogBuilder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String[] perms = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime requests exist only from API 23 on; below that, OK just closes
                        // the dialog.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            requestPermissions(perms, PERMS_REQUEST_CODE);
                        }

                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // This starts true only for a non-empty grantResults, so the AND over it means "all
        // granted". An empty grantResults counts as denied.
        boolean audioResults = grantResults.length > 0;
        // Example: grantResults {GRANTED} gives true, while {DENIED} or {} gives false, as does
        // any request code other than 123.
        switch(permsRequestCode){
            case PERMS_REQUEST_CODE:
                for(int res : grantResults){
                    // if user granted all permissions.
                    audioResults = audioResults && res == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                audioResults = false;
                break;
        }

        if(audioResults){
            saveringtone();
        }else {
            // The toast shows only when the system reports that a rationale should be shown; any
            // other denial passes silently.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void saveringtone() {
        // Called from the Download button or from the permission callback; it stops playback, and
        // its dialog stays up until the worker posts back.
        if (mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");

        final ProgressDialog myPD = ProgressDialog.show(bewitched.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                // ok turns true only once every byte is written and the streams are closed; it
                // decides whether a partial file is deleted and which toast appears.
                boolean ok = false;
                BufferedInputStream getit = null;
                FileOutputStream saveit = null;
                BufferedOutputStream bout = null;
                try {
                    // This directory must match the parent of ringtonePath and of k below.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // If mkdirs fails there is nowhere to write, so the IOException jumps to the
                    // cleanup with ok still false.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    getit = new BufferedInputStream(new URL(audioUrl).openStream());

                    saveit = new FileOutputStream(ringtonePath);

                    bout = new BufferedOutputStream(saveit, 1024);
                    byte data[] = new byte[1024];

                    // Copies in 1024-byte chunks. read returns -1 only at end of stream, and each
                    // write uses the count actually read, so a short read of 300 bytes writes 300.
                    int readed = getit.read(data, 0, 1024);

                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }

                    // Closing bout flushes its buffer into saveit before the file counts as
                    // complete.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // ok is set before the MediaStore step, so a failure there still keeps the
                    // file and shows the saved toast.
                    ok = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    // DATA holds the absolute path, which links the new media row to the file just
                    // written.
                    values.put(MediaStore.MediaColumns.DATA,k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                    // getContentUriForPath picks the media table for this path, and the row URI
                    // returned by insert becomes the default ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = bewitched.this.getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(
                            bewitched.this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri);



                } catch (Exception e) {
                } finally {
                    // The streams are closed again here so that an exception mid-copy still
                    // releases them; closeQuietly skips nulls and ignores close errors.
                    closeQuietly(bout);
                    closeQuietly(getit);
                    closeQuietly(saveit);
                    // A non-null saveit means the output file was opened, so when the copy did not
                    // finish, the partial file is removed.
                    if (!ok && saveit != null) new File(ringtonePath).delete();
                }
                final boolean saved = ok;
                // The dismiss and the toast run on the UI thread; the try swallows any exception
                // from either, so nothing thrown here escapes the Runnable.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            if (saved) {
                                Toast.makeText(getApplicationContext(), "The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Closes c when it is non-null and ignores any IOException, so one failing close never stops
     * the others in the finally block.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
