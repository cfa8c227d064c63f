/*
 * Shows one TV show's screen, with buttons that stream its theme song, open a bio dialog, save the
 * theme as the default ringtone, open the video screen and stop playback. The field mp holds the
 * current player. It is assigned only on the UI thread after a background load succeeds, is
 * stopped by onPause, back, watch, stop and the save, and is released in onDestroy. The paused and
 * held flags carry a load that finishes while the screen is hidden over to onResume. Saving first
 * needs the write-storage permission, and a missing grant routes through a dialog and the system
 * request into onRequestPermissionsResult.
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

public class loveboat extends Activity {

    /**
     * The listen button streams this URI. The download reads audioUrl instead, so changing
     * one URL does not change the other.
     */
    Uri audioUri = Uri.parse("http://media.example/theloveboat.mp3");
    /**
     * Joined to the ringtones directory, this gives the path stored in the MediaStore row, so it
     * has to match the last part of ringtonePath or the row names a file that was never written.
     */
    String song = "theloveboat.mp3";
    /**
     * Resolved by name at run time into a drawable id for the bio dialog image.
     */
    String IMGNAME = "loveboat";
    String audioUrl = "http://media.example/theloveboat.mp3";
    /**
     * The download writes here; its directory has to be the one saveringtone creates, or opening
     * the output file fails.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/theloveboat.mp3";
    /**
     * Used as the bio dialog title and as both the TITLE and ARTIST columns of the ringtone row.
     */
    String artist = "The Love Boat";
    /**
     * Parsed by Html.fromHtml, so the b and br tags and the entity render as formatting in the
     * dialog text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1977 <br><br><b>Last Episode:</b> &nbsp;1987<br><br><b>Summary:</b>&nbsp; The romantic and comic tales of the passengers and crew of the cruise ship, Pacific Princess.";
    /**
     * Null means no loaded player; the listen callback and onDestroy set it back to null after
     * releasing.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * onRequestPermissionsResult only accepts results carrying this same code; any other code is
     * treated as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;

    /**
     * Stops any playing theme, finishes this screen and opens seventy in its place.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();;
        }
        Intent i = new Intent(this, seventy.class);
        finish();
        startActivityForResult(i, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    /**
     * Setting paused tells a load that finishes while the screen is hidden to hold its player
     * rather than start it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (mp != null) {
            mp.stop();;
        }
    }

    /**
     * The player is released here because nothing else frees it when the screen goes away; mp is
     * then nulled so later null checks see no player.
     */
    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The old player is stopped and released before a new load, so it does not keep
                // playing beside the new one.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP","ONCLICK");
                // The indeterminate spinner stays up until the load thread posts back and
                // dismisses it.
                final ProgressDialog myPD = ProgressDialog.show(loveboat.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares synchronously and fetches over the
                            // network, so it runs off the UI thread. It returns null on failure,
                            // and then nothing is started.
                            created = MediaPlayer.create(loveboat.this, audioUri);
                        } catch (Exception e) { }
                        // Copied into a final local so that the Runnable below can capture it.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {   myPD.dismiss(); } catch (Exception e) { }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // While paused, held defers the start to onResume; for
                                    // example, leaving during a slow load and returning starts the
                                    // theme on resume.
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
        bio.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A new dialog is built on each tap and filled from artist, biodescription and
                // IMGNAME.
                final Dialog dialog = new Dialog(loveboat.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                Spanned ss = Html.fromHtml(biodescription);
                text.setText(ss);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(IMGNAME,
                        "drawable", getPackageName()));
                dialog.show();

            }
        });


        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the grant in place the save starts at once; otherwise it starts only from
                // onRequestPermissionsResult after the user accepts.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {

            // loveboatwatch's back button reopens this screen, so the two screens swap places
            // rather than stacking.
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), loveboatwatch.class);
                loveboat.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            // Stop keeps mp; a later listen tap releases it before loading again.
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /**
     * Returns false on the first listed permission that is not granted; the list holds only
     * write-external-storage.
     */
    private boolean hasPermissions() {
        boolean havePerms = true;
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : perms) {
            int permCheck = checkCallingOrSelfPermission(perm);
            if (permCheck != PackageManager.PERMISSION_GRANTED) {
                havePerms = false;
                break;
            }
        }
        if (havePerms) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The system request is made only on API 23 (M) and later, where storage access is granted at
     * run time; before that, pressing OK does nothing further. The blank negative button just
     * closes the dialog.
     */
    private void requestPerms() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String dialog_body = "In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.";

        alertDialogBuilder.setMessage(dialog_body)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(DialogInterface dialog, int id) {
                        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(perms, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        alertDialogBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For example, grantResults of one GRANTED value leaves this true and the save starts,
        // while one DENIED value turns it false.
        boolean readSDAccepted = grantResults.length > 0;
        switch (permsRequestCode) {

            case PERMS_REQUEST_CODE:

                // Every result must be granted. An empty grantResults counts as denied.
                for (int res : grantResults) {
                    // if user granted all permissions.
                    readSDAccepted = readSDAccepted && res == PackageManager.PERMISSION_GRANTED;
                }

                break;
            default:
                readSDAccepted = false;
                break;
        }

        // On acceptance the save starts straight from this callback on the UI thread.
        if (readSDAccepted) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The rationale check is true after a plain denial but false once the user has
                // chosen not to be asked again, so only the first case shows the toast.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Stops playback, shows a spinner, then on a new thread copies audioUrl to ringtonePath, adds
     * a MediaStore row for it and makes that row the default ringtone, before posting a toast back
     * to the UI thread.
     */
    private void saveringtone() {
        if (mp != null) {
            mp.stop();
        }
        Log.d("MP","ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(loveboat.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                // Declared outside the try so that the finally block can close them after a
                // failure.
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                // Set once the copy is complete and closed; it picks the toast and decides whether
                // the file is deleted. A MediaStore failure after this point still reports
                // success.
                boolean saved = false;
                try {
                    // This is the same directory as ringtonePath and the File built after the
                    // copy.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // If the directory is missing and cannot be made, the IOException skips the
                    // download and the user sees the failure toast.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    getit = new BufferedInputStream(
                            new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(
                            ringtonePath);
                    bout = new BufferedOutputStream(
                            saveit, 1024);
                    // read can return fewer bytes than asked, so only readed bytes are written
                    // each pass; a 2500-byte file might arrive as 1024, 1024 and 452, then -1.
                    byte data[] = new byte[1024];

                    int readed = getit.read(data, 0, 1024);

                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }

                    // Closing bout flushes its buffer and also closes saveit beneath it.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones",song);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // getContentUriForPath chooses the internal or external audio table from the
                    // path, and the insert goes into that table.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(loveboat.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e) { }
                finally {
                    // Closing again after a successful close has no effect; after a failure
                    // mid-copy, this is where the streams are released.
                    try { if (bout != null) bout.close(); } catch (Exception e) { }
                    try { if (getit != null) getit.close(); } catch (Exception e) { }
                    // A non-null bout means the output file was opened, so a failed copy removes
                    // the partial file; a failure before that leaves nothing to delete.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;
                // The spinner and toast are view work, so they are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) { }
                    }
                });
            }
        }.start();
    }
}
