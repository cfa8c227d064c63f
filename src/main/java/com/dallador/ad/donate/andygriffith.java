/*
 * Drives a screen for one audio clip: it streams the clip, shows a formatted bio dialog, saves the
 * clip as a ringtone, and switches to the video screen or to sixty. Loading and saving run on
 * worker threads that post their result back with runOnUiThread, where dialogs are dismissed and
 * the shared mediaPlayer field is set. The paused and held flags make a load that completes late
 * wait for onResume, and onDestroy frees whatever player is held. Saving either starts at once or
 * passes through requestPerms and onRequestPermissionsResult, which call the same saveringtone.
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

public class andygriffith extends Activity {
    protected static final String TAG = null;
    /**
     * Null until a load from the listen button completes; it is assigned only on the UI thread,
     * and released before every new load and in onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * onRequestPermissionsResult compares against this value; results carrying any other code
     * count as refused.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Streamed by the listen button; saveringtone fetches the same file through its own URL string
     * instead of this field.
     */
    Uri audioUri =
            Uri.parse("http://dallador.example/AndyGriffith.mp3");

    @Override  //Back button pressed
    public void onBackPressed() {
        // Playback halts at once instead of waiting for onPause to stop it.
        if (this.mediaPlayer != null) this.mediaPlayer.stop();
        final Intent intent = new Intent(this, sixty.class);
        final int dallador = 0;
        // Finishing before sixty starts removes this screen from the back stack.
        this.finish();
        startActivityForResult(intent, dallador);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is true only if a player was stored while paused, so that player starts now that
        // the screen is visible.
        if (held) { held = false; mediaPlayer.start(); }
    }

    @Override  //Leaving this screen
    protected void onPause() {
        super.onPause();
        // Set before stopping, so a load that completes while the screen is hidden waits instead
        // of playing.
        paused = true;
        if (this.mediaPlayer != null) this.mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field after release keeps later null checks from touching the freed player.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        //Listen Button
        final Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // The field is replaced below, so an earlier player must be released now or it
                // could no longer be reached.
                if (andygriffith.this.mediaPlayer != null) {
                    andygriffith.this.mediaPlayer.release();
                    andygriffith.this.mediaPlayer = null;
                }
                Log.d("MP", "ONCLICK");
                // Passing true makes the dialog indeterminate; only the worker's UI callback
                // dismisses it.
                final ProgressDialog myPD = ProgressDialog.show(andygriffith.this, "Please wait...",
                        "Loading the media file...", true);
                // MediaPlayer.create prepares the stream synchronously, so it runs on a worker
                // thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // A failed preparation returns null, and a thrown exception is
                            // swallowed with created still null, so both cases end in the same
                            // toast.
                            created = MediaPlayer.create(andygriffith.this, andygriffith.this.audioUri);
                        } catch (final Exception e) {
                        }
                        final MediaPlayer player = created;
                        // The dialog has to be dismissed on the UI thread; this runs after the try
                        // block, so it happens on success and on failure.
                        andygriffith.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (final Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (andygriffith.this.isDestroyed()) {
                                    player.release();
                                } else {
                                    andygriffith.this.mediaPlayer = player;
                                    // While paused, playback waits and held tells onResume to
                                    // start this player.
                                    if (paused) held = true; else andygriffith.this.mediaPlayer.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }
        });

        //Bio button
        final Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                final Dialog dialog = new Dialog(andygriffith.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("The Andy Griffith Show");
                final TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml renders the bold and break tags as styled text for the TextView.
                final CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1960 <br><br><b>Last Episode:</b> &nbsp;1968<br><br><b>Summary:</b>&nbsp; Widower Sheriff Andy and his son Opie live with Andy's Aunt Bee in Mayberry NC. With virtually no crimes to solve, most of Andy's time is spent philosophizing and calming down his cousin Deputy Barney." );
                text.setText(styledText);
                final ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.andy);
                dialog.show();
            }
        });

        //Save Ringtone button
        final Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // Without the storage permission, an explanation and then the runtime request come
                // first.
                if(hasPermissions()){
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });

        //Watch the show button
        final Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                if (andygriffith.this.mediaPlayer != null) andygriffith.this.mediaPlayer.stop();
                final Intent myIntent = new Intent(view.getContext(),
                    andygriffithwatch.class);
                andygriffith.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });

        //Stop the clip button
        final Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                // stop only halts playback; the player stays in the field until the next load or
                // onDestroy frees it.
                if (andygriffith.this.mediaPlayer != null) andygriffith.this.mediaPlayer.stop();
            }
        });
    }

    /**
     * Returns false at the first permission not granted; with one entry the result is that
     * permission's state, and an empty list would give false.
     */
    private boolean hasPermissions() {
        String[] perms = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = false;
        for (String perm: perms) {
            granted = (checkCallingOrSelfPermission( perm ) == PackageManager.PERMISSION_GRANTED);
            if(!granted) return granted;
        }
        return granted;
    }

    private void requestPerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime requests exist only from API 23; on older versions the call is
                        // skipped and nothing further happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(perms, PERMS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request delivers an empty array, which starts this at false. For example
        // [GRANTED] stays true, while [DENIED] ends false.
        boolean sgranted = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE: {
                for (int res: grantResults) {
                    // Check if permissions were granted or not
                    // if any of them are not granted then "sgranted" is set to false.
                    sgranted = sgranted && (res == PackageManager.PERMISSION_GRANTED);
                }
            }
            break;
            default:
                // If unknown request code, set "sgranted" to false.
                sgranted = false;
        }
        if(sgranted) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The toast shows only while the system would still ask again; once the user opts
                // out of further asks this is false and no message appears.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show(); // Show permission denied message
            }
        }
    }

    private void saveringtone() {
        if (this.mediaPlayer != null) this.mediaPlayer.stop();
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(andygriffith.this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);
        // The download and writes block, so they run on a worker thread; saved records whether the
        // copy completed and chooses the final toast.
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    final File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if(!sddir.exists()) {
                        // A failed mkdirs throws into the catch below, so saved stays false and
                        // the failure toast appears.
                        if(!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    final URL url = new URL(
                        "http://dallador.example/AndyGriffith.mp3");
                    getit = new BufferedInputStream(
                        url.openStream());
                    final FileOutputStream saveit = new FileOutputStream(
                        "/storage/emulated/0/Download/audio/ringtones/AndyGriffith.mp3");
                    bout = new BufferedOutputStream(saveit,
                        1024);
                    final byte data[] = new byte[1024];
                    // Each read yields up to 1024 bytes, or -1 at the end; writing only readed
                    // bytes sends a 3000-byte file as 1024, 1024 and 952.
                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes its buffer into saveit and closes it, so the following
                    // saveit close acts on a closed stream.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved becomes true once the file is complete, before the media store steps,
                    // so an error in those steps still reports success and keeps the file.
                    saved = true;

                    final File k = new File("/storage/emulated/0/Download/audio/ringtones", "AndyGriffith.mp3");
                    final ContentValues values = new ContentValues();
                    // The row refers to the file by absolute path and marks it only as a ringtone,
                    // not as music, alarm or notification.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "The Andy Griffith Show");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "The Andy Griffith Show");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath picks the internal or external audio table from the
                    // path; insert returns the new row's URI, which becomes the default ringtone.
                    final Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    final Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(andygriffith.this, RingtoneManager.TYPE_RINGTONE, newUri);
                }
                catch (final Exception e) {}
                finally {
                    // After success both streams are already closed and the repeat close is
                    // ignored; after a failure these closes free whatever was opened.
                    try { if (bout != null) bout.close(); } catch (final Exception e) {}
                    try { if (getit != null) getit.close(); } catch (final Exception e) {}
                    // bout is non-null only after the output file was opened, so an unfinished
                    // copy leaves no partial file behind.
                    if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/AndyGriffith.mp3").delete();
                }
                final boolean ok = saved;
                // The dialog and toast are handled on the UI thread; errors there, such as from a
                // closed window, are ignored.
                andygriffith.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            final Context context = getApplicationContext();
                            Toast toast = Toast.makeText(context, ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG);
                            toast.show();
                        } catch (final Exception e) {
                        }
                    }
                });
            }
        }.start();
    }
}
