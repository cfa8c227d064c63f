/*
 * Screen for one TV show's theme that streams it, shows a bio dialog, saves it as the default
 * ringtone and opens the show's video screen. A listen click loads a MediaPlayer on a background
 * thread. Back on the UI thread, the player goes into mediaPlayer unless the activity has been
 * destroyed. If the load ends while the screen is hidden, paused and held defer the start until
 * onResume. The ringtone flow checks storage write access and asks for it through an explanation
 * dialog when missing. Once access is granted, onRequestPermissionsResult calls saveringtone,
 * which downloads the file, registers it in the media store, sets it as the default and reports
 * with a toast.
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

public class familyties extends Activity {
    /**
     * Streaming source for the listen button; the download in saveringtone opens its own copy of
     * this address.
     */
    Uri audioUri = Uri.parse("http://media.example/familyties.mp3");
    /**
     * Holds the current player or null; the next listen click or onDestroy releases it.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Stops playback, finishes and opens the eighty screen; the release is left to onDestroy.
     */
    @Override
    public void onBackPressed() {if(mediaPlayer != null){mediaPlayer.stop();} Intent intent = new Intent(this, eighty.class); this.finish(); startActivityForResult(intent, 0);}
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mediaPlayer was assigned, so the player is non-null here.
        if (held) { held = false; mediaPlayer.start(); }
    }

    /**
     * paused is set before stopping, so a load completing in the background is held instead of
     * started.
     */
    @Override
    protected void onPause() {super.onPause(); paused = true;if (mediaPlayer != null) { mediaPlayer.stop();}}
    /**
     * Releases the player; a load still in flight sees isDestroyed() and frees its own player.
     */
    @Override
    protected void onDestroy() {super.onDestroy();if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null;}}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Frees the earlier player before a new load begins.
                if(mediaPlayer != null){mediaPlayer.stop();mediaPlayer.release();mediaPlayer = null;}
                Log.d("MP", "ONCLICK");
                // MediaPlayer.create prepares the stream synchronously, so it runs on a worker
                // thread behind a spinner; an exception leaves created null.
                final ProgressDialog myPD = ProgressDialog.show(familyties.this, "Please wait...", "Loading the media file...", true);new Thread() {public void run() {MediaPlayer created = null;try {Log.d("MP","STARTING");created = MediaPlayer.create(familyties.this, audioUri);} catch (Exception e) {}
                        // On the UI thread a null player shows an error toast, and a destroyed
                        // activity releases the new player. Otherwise the player is stored and
                        // started, or held until onResume while the screen is paused.
                        final MediaPlayer player = created;runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();} catch (Exception e) {} if (player == null) {Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();} else if (isDestroyed()) {player.release();} else {mediaPlayer = player; if (paused) held = true; else mediaPlayer.start(); Log.d("MP","STARTED");}}});}}.start();}});
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {public void onClick(View v) {
                // The title and bio are literals; the picture comes from a compile-time drawable
                // id.
                final Dialog dialog = new Dialog(familyties.this);dialog.setContentView(R.layout.message);dialog.setTitle("Family Ties");TextView text = dialog.findViewById(R.id.text);String data = ("<b>First Aired:</b>&nbsp; 1982 <br><br><b>Last Episode:</b> &nbsp;1989<br><br><b>Summary:</b>&nbsp; Chronicles liberal ex-hippies Steven and Elyse Keaton, their conservative son Alex, daughters Mallory and Jennifer, and later, youngest child Andrew.");Spanned spanned = Html.fromHtml(data);text.setText(spanned);ImageView image = dialog.findViewById(R.id.image);int resID = R.drawable.familyties;image.setImageResource(resID);dialog.show();}});
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without write access the explanation dialog runs first, and saving resumes from
                // onRequestPermissionsResult.
                if(hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
                }});
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            // Stops audio, finishes and opens the video screen.
            public void onClick(View v) {if(mediaPlayer != null){mediaPlayer.stop();} Intent myIntent = new Intent(v.getContext(), familytieswatch.class);familyties.this.finish();startActivityForResult(myIntent, 0);}});
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {if(mediaPlayer != null){mediaPlayer.stop();}}});}
    /**
     * Returns true only if each listed permission is granted; the list holds just storage write.
     */
    private boolean hasPermissions() {
        final String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            int res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }return true;}
    /**
     * Links the request made in requestPerms to the matching case in onRequestPermissionsResult.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    private void requestPerms() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // OK triggers the system request only on Android 6.0 and later, where runtime requests
        // exist.
        dialog.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.");dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, PERMS_REQUEST_CODE);
                }
            }});
        // The negative button has no action, so pressing it just closes the dialog.
        dialog.setNegativeButton(" ", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
        }});
        dialog.show();
    }

    /**
     * Saves only for this request code with a non-empty result array in which every entry is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty array means the request was interrupted, so it counts as denied.
        boolean allowed = grantResults.length > 0;

        switch (requestCode){
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    // A single denied result makes allowed false.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                } break;
            default:
                allowed = false;
                break;
        }    if (allowed){
            //user granted
            saveringtone();

        } else {
            //user rejected
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Shown only when the system would show a rationale, that is, after an ordinary
                // denial.
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();

            }
        }

    }
    /**
     * Downloads the theme on a worker thread, registers it as a ringtone in the media store and
     * makes it the default. It then dismisses the spinner and toasts the outcome on the UI thread.
     */
    private void saveringtone(){
        if(mediaPlayer != null){mediaPlayer.stop();}
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(familyties.this, "Please wait...", "Saving your " +
                "ringtone, go to phone settings to set it....", true);new Thread() {
            public void run() {
                // saved turns true once the file is fully written, so a failure in the later
                // media-store steps still ends with the success toast.
                boolean saved = false;
                try
                {
                    // set the download URL, a url that points to a file on the internet
                    // this is the file to be downloaded
                    URL url = new URL("http://media.example/familyties.mp3");

                    // Directory the ringtone is saved into
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    // A directory that cannot be created aborts the save through the outer catch.
                    if (!sddir.exists()) {
                        if (sddir.mkdirs() == false) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // Stream used for reading the data from the internet
                    BufferedInputStream in = new BufferedInputStream(url.openStream ());
                    // Stream used for writing the data to the file
                    FileOutputStream out = null;
                    // out stays null if the file cannot be opened, which tells the catch and
                    // finally blocks there is no file to delete and no stream to close.
                    try {
                    out = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/familyties.mp3");
                    BufferedOutputStream bout = new BufferedOutputStream(out, 1024);
                    byte[] data = new byte[1024];
                    int readed;

                    // Copies up to 1024 bytes per read until -1; for example, 2500 bytes might
                    // arrive as 1024, 1024 and 452.
                    readed = in.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = in.read(data, 0, 1024);
                    }

                    // Closing bout flushes its buffer and closes out as well, so the later close
                    // of out has no further effect.
                    bout.close();
                    } catch (Exception e) {
                    // Deletes the partial file and rethrows, which skips saved and the media-store
                    // steps.
                    if (out != null) {new File("/storage/emulated/0/Download/audio/ringtones/familyties.mp3").delete();}
                    throw e;
                    } finally {
                    // Once opened, in is closed on every path; if openStream itself fails, no
                    // stream exists and the outer catch runs.
                    in.close();
                    if (out != null) {out.close();}
                    }
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", "familyties.mp3");

                    ContentValues values = new ContentValues();
                    // The row points at the written file and is flagged as a ringtone only.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "Family Ties");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "Family Ties");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // The row goes into the external or internal audio table chosen from the path,
                    // and its new URI becomes the default ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(familyties.this, RingtoneManager.TYPE_RINGTONE, newUri);

                }  catch (Exception e) {
                    // Every failure is logged here with its stack trace, and the toast below still
                    // runs.
                    Log.e(TAG, "Saving the ringtone failed", e);
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {public void run() {
                    // Errors from dismissing or toasting are ignored.
                    try {myPD.dismiss();Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();} catch (Exception e) {}
                }});}}.start();}
}
