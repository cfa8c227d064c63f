/*
 * Shows one TV theme screen: it streams the theme audio, shows a details dialog, saves the audio
 * as the default ringtone, or swaps to stelsewherewatch for the video. Playback state lives in mp,
 * paused and held, which the button handlers, the loading thread's UI callback and the lifecycle
 * methods all read and write; mp itself is assigned only on the UI thread. Saving checks
 * hasPermissions first and, when storage access is missing, goes through requestPerms and
 * onRequestPermissionsResult before saveringtone runs. Both network jobs run on plain threads
 * behind a modal progress dialog and report back through runOnUiThread.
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

public class stelsewhere extends Activity {
    /**
     * Used only for streaming through MediaPlayer.create; saveringtone downloads from audioUrl
     * instead, so changing one address leaves the other as it is.
     */
    Uri audioUri = Uri.parse("http://dallador.example/stelsewhere.mp3");
    String song = "stelsewhere.mp3";
    String IMGNAME = "stelsewhere";
    String audioUrl = "http://dallador.example/stelsewhere.mp3";
    /**
     * Download target inside the directory that saveringtone creates with mkdirs before writing.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/stelsewhere.mp3";
    /**
     * Serves as the details dialog title and as both the TITLE and ARTIST of the saved ringtone's
     * media entry.
     */
    String artist = "St Elsewhere";
    /**
     * HTML markup that Html.fromHtml turns into styled text in the details dialog, so the b and br
     * tags render as bold text and line breaks.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1982 <br><br><b>Last Episode:</b> &nbsp;1988<br><br><b>Summary:</b>&nbsp; The lives and work of the staff of St. Eligius Hospital, an old and disrespected Boston teaching hospital.";
    /**
     * Stops any playing theme, finishes this screen and opens eightythree in its place, so this
     * screen is removed instead of staying on the back stack.
     */
    @Override
    public void onBackPressed () {
        if (mp != null) {
            mp.stop ();
        }
        Intent myIntent = new Intent(stelsewhere.this, eightythree.class);
        int requestCode = 0;
        finish();
        startActivityForResult(myIntent, requestCode);

    }
    /**
     * The current theme player, or null when none is loaded or after onDestroy; each listen press
     * replaces it, and it is set only once a load succeeds.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Links the request made in requestPerms to the case checked in onRequestPermissionsResult.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;


    /**
     * Clears paused first so later load callbacks start their players directly, then starts a
     * player that finished loading while the screen was away; held is set only in the same step
     * that assigns a loaded player to mp.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    /**
     * Sets paused so that a load completing while the screen is away is held instead of started,
     * then stops the current player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (mp != null) {
            mp.stop ();

        }
    }

    /**
     * Releases the player's resources before the superclass teardown and clears mp; a load still
     * in flight checks isDestroyed and releases its own player instead of assigning it.
     */
    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release ();
            mp = null;
        }
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and the
        // full-screen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvshows);
        Button listen = findViewById(R.id.listen);
        // Each press stops and releases the previous player so only one exists at a time, then
        // loads a fresh one on a worker thread.
        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop ();
                    mp.release ();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // async
                final ProgressDialog myPD = ProgressDialog.show(stelsewhere.this, "Please wait...", "Loading the media file...", true);
                new Thread(){
                    public void run(){
                        // Stays null if create fails, either by returning null or by throwing, and
                        // the callback then reports a load failure.
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares the stream synchronously, so it runs off
                            // the UI thread. mp is written below on the UI thread.
                            created = MediaPlayer.create(stelsewhere.this, audioUri);
                        } catch (Exception e) {
                        }
                        // Copied into a final local so the anonymous Runnable can capture it.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The try keeps a failing dismiss, such as one on a window
                                    // already torn down, from stopping the rest of the callback.
                                    myPD.dismiss();
                                } catch (Exception e) { }
                                // Three outcomes: no player gives a toast; a player that arrives
                                // after onDestroy is released so it is not leaked; otherwise it
                                // becomes mp and starts now, or later from onResume if the screen
                                // is paused.
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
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
        Button bio = findViewById(R.id.bio);
        // Builds a new dialog on each press, filling the message layout with the show's details
        // and its image.
        bio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(stelsewhere.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                Spanned mynewtext = Html.fromHtml(biodescription);
                text.setText(mynewtext);


                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier finds the drawable by the name in IMGNAME at run time and returns
                // 0 when no drawable has that name.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();

            }
        });
        Button download = findViewById(R.id.download);
        // Saves at once when storage permission is already held; otherwise the explanation dialog
        // leads to the system request, and saving resumes from onRequestPermissionsResult.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermissions ()) {
                    saveringtone ();
                }


                else {
                    requestPerms ();
                }


            }
        });
        Button watch = findViewById(R.id.watch);
        // Stops the audio and swaps this screen for stelsewherewatch; the player is released
        // later, by onDestroy, once finish takes effect.
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop ();
                }
                Intent myIntent = new Intent(v.getContext(), stelsewherewatch.class);
                finish();
                startActivityForResult(myIntent, 0);


            }
        });



        Button stop = findViewById(R.id.stop);
        // Stops without releasing, so the player stays in mp until the next listen press or
        // onDestroy releases it.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null ) {
                    mp.stop ();
                }

            }
        });

    }
    /**
     * Returns false at the first permission not granted to this app, and true only if every entry
     * passes; with the single entry here, WRITE_EXTERNAL_STORAGE alone decides.
     */
    private boolean hasPermissions() {
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : PERMISSIONS) {
            int res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Explains the need before asking; only the OK button triggers the system request, whose
     * answer arrives in onRequestPermissionsResult under PERMS_REQUEST_CODE.
     */
    private void requestPerms() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.");
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime permission requests exist from API 23 (M); on older releases
                        // pressing OK makes no request and nothing further happens.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                            requestPermissions (PERMISSIONS, PERMS_REQUEST_CODE);

                        }

                    }
                });
        // The second button only closes the dialog without asking.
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
     * An empty grantResults leaves permissionGranted false, so saving is not attempted. Any single
     * denied entry makes it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionGranted=grantResults.length > 0;
        switch (requestCode)
        {
            case PERMS_REQUEST_CODE:
                for (int res:grantResults)
                {
                    // For example, a single GRANTED entry gives true AND true, so saveringtone
                    // starts right away.
                    permissionGranted&=(res==PackageManager.PERMISSION_GRANTED);
                }
                break;
            // Results for any request code other than PERMS_REQUEST_CODE never start a save.
            default:
                permissionGranted=false;
                break;
        }
        if (permissionGranted)
        {
            saveringtone ();
        }
        else
        {
            // On denial the toast appears only when the platform says a rationale should be shown;
            // when it says none, as after the user chose not to be asked again, the denial passes
            // silently.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                if (shouldShowRequestPermissionRationale (Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(this,"Storage Permissions denied.",Toast.LENGTH_SHORT).show();

                }
            }
        }

    }
    /**
     * Stops playback first. Then, on a worker thread, it downloads audioUrl to
     * ringtonePath, adds the file to MediaStore as a ringtone and makes it the default ringtone.
     */
    private void saveringtone () {
        if (mp != null) {
            mp.stop ();
        }


        Log.d("MP", "ONCLICK");
        // async
        final ProgressDialog myPD = ProgressDialog.show(stelsewhere.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread(){
            public void run(){
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                // Turns true only once every byte is written and the streams are closed; the
                // finally block and the final toast both depend on it.
                boolean saved = false;

                try {
                    final File sddir;
                    sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs also creates any missing parent folders; if it fails, the IOException
                    // skips the download and the finally block runs with no stream open.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    URL ringtoneUrl = null;
                    FileOutputStream saveit = null;
                    int readed = 0;

                    // Copies in chunks of at most 1024 bytes; read returns how many bytes it
                    // filled and -1 at end of stream, so a 2500-byte file could arrive as 1024,
                    // 1024 and 452 before -1 ends the loop.
                    byte data[] = new byte[1024];
                    ringtoneUrl = new URL(audioUrl);
                    getit = new BufferedInputStream(ringtoneUrl.openStream());
                    saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);
                    while ((readed = getit.read(data, 0, 1024)) != -1) {
                        bout.write(data, 0, readed);
                    }
                    // Closing bout first flushes the bytes still held in its buffer and closes
                    // saveit beneath it.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // From here on, a failure in the media registration still leaves the file in
                    // place and the result reported as saved.
                    saved = true;
                    // This must name the same file as ringtonePath. The download writes to that
                    // path, but the media entry is built from this directory plus song.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    // Marks the entry as a ringtone only, so it is not flagged as a notification
                    // sound, an alarm or music.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // getContentUriForPath picks the external or internal audio table from the
                    // path; insert returns the new row's URI, which is then passed as the default
                    // phone ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(stelsewhere.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e)
                {



                } finally {
                    // Runs on every path, and each close has its own try so one failing close does
                    // not skip the next step; a partial file is deleted only if the output stream
                    // was opened and the copy did not finish.
                    try { if (bout != null) bout.close(); } catch (Exception e) { }
                    try { if (getit != null) getit.close(); } catch (Exception e) { }
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // saved is reassigned, so it cannot be captured by the anonymous Runnable; this
                // final copy can.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();

                            // The message follows ok: success once the file was fully written, the
                            // failure text otherwise.
                            Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) { }
                    }
                });
            }
        }.start();


    }



}
