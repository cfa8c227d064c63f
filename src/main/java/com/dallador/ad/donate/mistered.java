/*
 * A full-screen page for one TV show with buttons to stream its theme audio, show a bio dialog,
 * save the audio as a ringtone, open the video page, and stop the audio. Listen builds a
 * MediaPlayer on a worker thread and hands it to the UI thread. There it is stored in mediaPlayer,
 * which the lifecycle callbacks stop, hold, start or release, with paused and held passing state
 * between them. Download either saves at once or goes through requestPerms and
 * onRequestPermissionsResult before reaching saveringtone. Back and Watch stop the audio, finish
 * this screen and launch another.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.annotation.TargetApi;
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

public class mistered extends Activity{
    /**
     * Ties the storage prompt started in requestPerms to the matching branch in
     * onRequestPermissionsResult; any other request code is treated as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    /**
     * Null before the first Listen tap, while a new load is in progress after a tap, and after
     * onDestroy; it is set only on the UI thread once a load succeeds.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Stream source for Listen; saveringtone downloads the same file from a URL written out
     * separately there, so the two must change together.
     */
    Uri audioUri = Uri.parse("http://dallador.example/MrEd.mp3");

    /**
     * finish only marks this activity to close, so the launch of fiftiesthree below still happens;
     * the stopped player is released later in onDestroy.
     */
    public void onBackPressed() {
        if(mediaPlayer != null){mediaPlayer.stop();}
        Intent i = new Intent(mistered.this, fiftiesthree.class);
        finish();
        startActivityForResult(i, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing paused first lets a load that finishes after this point start straight away
        // instead of being held.
        paused = false;
        // held is only set to true in the load callback, right after mediaPlayer is assigned.
        if (held) { held = false; mediaPlayer.start(); }
    }

    protected void onPause() {
        // Playback is stopped rather than paused, and onResume only starts a player that was held
        // back, so a theme that was already playing stays silent on return.
        super.onPause(); paused = true;if(mediaPlayer != null){mediaPlayer.stop();}}

    @Override
    protected void onDestroy() {
        // After release the player cannot be used again; nulling the field makes the later null
        // checks skip it.
        super.onDestroy();if(mediaPlayer != null){mediaPlayer.release();mediaPlayer = null;}}

    public void onCreate(Bundle icicle) {
        // requestWindowFeature must run before setContentView, and the fullscreen flag hides the
        // status bar so the tvshows layout fills the screen.
        super.onCreate(icicle);requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
/////////////////Listen//////////////////
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The previous player is stopped and released before a new load, so repeated taps
                // never leave two players running or an old one unreleased.
                if(mediaPlayer != null){mediaPlayer.stop();mediaPlayer.release();mediaPlayer = null;}
                Log.d("MP", "ONCLICK");
                // Indeterminate progress shown on the UI thread before the worker starts; the
                // worker dismisses it through runOnUiThread whatever the outcome.
                final ProgressDialog myPD = ProgressDialog.show(mistered.this, "Please wait...",
                        "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null when preparation fails. The user is then told
                            // once the dialog is dismissed.
                            created = MediaPlayer.create(mistered.this,audioUri);
                        } catch (Exception e) {}
                        // Copied into a final local because the anonymous Runnable can only
                        // capture effectively final variables, and created is reassigned inside
                        // the try.
                        final MediaPlayer player = created;
                        // The player field and the paused flag are only read and written on the UI
                        // thread, so the result is handed back there rather than assigned from the
                        // worker.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Any exception from dismiss is ignored so that the player below
                                // is still dealt with.
                                try {myPD.dismiss();} catch (Exception e) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    // The screen was destroyed while loading and onDestroy has
                                    // already run, so nothing else would free this player.
                                    player.release();
                                } else {
                                    mediaPlayer = player;
                                    // Example: the user switches away while loading, so paused is
                                    // true; the player is stored but not started, and held makes
                                    // onResume start it.
                                    if (paused) held = true; else mediaPlayer.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }
        });
/////////////////bio//////////////////
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh dialog is built on each tap from the shared message layout, and its text
                // and image views are filled before show.
                final Dialog dialog = new Dialog(mistered.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Mister Ed");
                TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml turns the bold tags, &nbsp; and <br> into styled text for the
                // TextView.
                CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1958 <br><br><b>Last Episode:</b>" +
                        " &nbsp;1966<br><br><b>Summary:</b>&nbsp; Mister Ed is a horse who is owned by Wilbur Post. " +
                        "Mister Ed is not just any horse, he talks to Wilbur! But this gets Wilbur in all kinds of " +
                        "trouble because Mister Ed won't talk to anyone else, so Carol, Wilbur's wife, " +
                        "thinks that Wilbur loves Mister Ed more then he loves her, " +
                        "because he spends so much time with Mister Ed. Mister Ed also talks on the telephone" +
                        " and goes out of his barn to cause mischief, which Wilbur gets blamed for.");
                text.setText(styledText);
                ImageView diaogimage = dialog.findViewById(R.id.image);
                diaogimage.setImageResource(R.drawable.mred);
                dialog.show();
            }
        });
/////////////////Save ringtone//////////////////
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With storage access already granted the save runs now; otherwise it resumes from
                // onRequestPermissionsResult once the user accepts.
                if(hasPermissions()){saveringtone();}else{requestPerms();}
            }
        });

/////////////////Watch//////////////////
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only stopped here; the player is released in onDestroy after finish.
                if(mediaPlayer != null){mediaPlayer.stop();}
                Intent myIntent = new Intent(v.getContext(), misteredwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

/////////////////Stop Audio//////////////////
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            // Leaves the player stopped but not released; the next Listen tap releases it and
            // loads a new one.
            public void onClick(View v) {if(mediaPlayer != null){mediaPlayer.stop();}  }
        });
    }
///////////////////////////////////////////////
///////////////////////////////////////////////
//Permissions to save
///////////////////////////////////////////////
///////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermissions() {
        // A one-element list, so the loop returns false exactly when write access to external
        // storage has not been granted.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Explains the request first; the system prompt only appears after OK is pressed.
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write" +
                " to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Below M the OK button does nothing, since runtime permission requests
                        // only exist from M on; @TargetApi only silences the lint check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(permissions, PERMS_REQUEST_CODE);}
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // Handler of the button whose label is a single space; it is empty, so the tap
                    // just dismisses the dialog and nothing is saved.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allowed = false;
        // Example: one accepted permission gives {GRANTED} and allowed is true; a refusal gives
        // {DENIED} and allowed is false.
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // Every result must be granted for the save to run. An empty grantResults leaves
                // allowed false.
                allowed = grantResults.length > 0;for (int res : grantResults) {allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);}
                break;
            default:
                allowed = false;
                break;
        }
        if (allowed) {
            saveringtone();
        } else {
            // shouldShowRequestPermissionRationale is false once the user has chosen not to be
            // asked again, so in that case a denial shows no toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast t = Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT);t.show();
            }
        }
    }
///////////////////////////////////////////////
///////////////////////////////////////////////
//End permissions to save
///////////////////////////////////////////////
///////////////////////////////////////////////

    private void saveringtone(){
        // The player is kept after stopping, so the next Listen tap can release it.
        if(mediaPlayer != null){mediaPlayer.stop();}
        Log.d("MP", "ONCLICK");
        // Dismissed from the worker's closing UI callback on both success and failure.
        final ProgressDialog myPD = ProgressDialog.show(mistered.this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // A missing folder is created with its parents; if that fails, the thrown
                    // IOException lands in the empty catch, saved stays false and the failure
                    // toast is shown.
                    if (!sddir.exists()) {if (!sddir.mkdirs()) {Log.e(TAG, "Create dir in sdcard failed");throw new IOException("Create dir in sdcard failed");}}
                    // The network read and the file write both run on this worker thread, never on
                    // the UI thread.
                    getit = new BufferedInputStream(new URL("http://dallador.example/MrEd.mp3").
                            openStream());
                    FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/MrEd.mp3");
                    bout = new BufferedOutputStream(saveit,1024);
                    byte data[] = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1; read may return fewer
                    // bytes than asked, so only readed bytes are written, e.g. 2500 bytes go out
                    // as 1024, 1024, then 452.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1){bout.write(data,0,readed);readed = getit.read(data,0,1024);}
                    // Closing the buffered stream flushes its last partial chunk into the file
                    // before saved is set.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // Set once the bytes are on disk, so an exception in the MediaStore steps
                    // below is swallowed by the catch and the success toast is still shown.
                    saved = true;
                    // Points at the file just written, giving the MediaStore row its path.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", "MrEd.mp3");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "Mister Ed");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "Mister Ed");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath chooses the internal or external audio table from where
                    // the path lies.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // The new row's URI is then made the device's default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(mistered.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {} finally {
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    // A partial file is deleted only when the save failed after the output stream
                    // was opened; an earlier failure, such as folder creation, leaves nothing to
                    // remove.
                    if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/MrEd.mp3").delete();
                }
                // Copied into a final local so the UI Runnable can read the outcome.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Dismiss and toast share one try, so if dismiss throws the toast is
                        // skipped as well.
                        try {
                            myPD.dismiss();
                            Toast t = Toast.makeText(getApplicationContext(),
                                    ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG);
                            t.show();
                        } catch (Exception e) {}
                    }
                });
            }
        }.start();
    }
}
