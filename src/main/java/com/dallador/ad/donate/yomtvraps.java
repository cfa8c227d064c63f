/*
 * Runs one TV show's screen. Its buttons stream the theme audio, show a bio dialog, save the theme
 * as the default ringtone, open the video screen, or stop playback. Loading the audio and saving
 * the ringtone each run on a worker thread behind a progress dialog, and both report back through
 * runOnUiThread. The mp field is shared by every path: a new player replaces it on each listen, it
 * is stopped on pause, back, watch and save, and it is released on destroy. The download button
 * checks the storage permission first, and when it is missing, onRequestPermissionsResult
 * continues the save once the user grants it.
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

public class yomtvraps extends Activity {

    protected static final String TAG = null;

    /**
     * audioUri is used for playback and audioUrl for the download. Both hold the same
     * address, so a change has to go into both.
     */
    Uri audioUri = Uri.parse("http://media.example/yomtvraps.mp3");
    String song = "yomtvraps.mp3";
    String audioUrl = "http://media.example/yomtvraps.mp3";
    /**
     * Must equal the directory in saveringtone plus song. The bytes are written to this path, but
     * the MediaStore row points at directory plus song, so if the two differ the row names a file
     * that was never written.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/yomtvraps.mp3";

    String artist = "Yo! MTV Raps";
    /**
     * Rendered by Html.fromHtml in the bio dialog, so the b tags become bold text, br becomes line
     * breaks and &nbsp; becomes spaces.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1988 <br><br><b>Last Episode:</b> &nbsp;2004<br><br><b>Summary:</b>&nbsp; Yo! MTV Raps";

    /**
     * Stays null until a load succeeds. Every use checks it for null first.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops any playback and finishes this screen, then starts the eightythree screen. The player
     * itself is released later in onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(this, eightythree.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only set in the same step that assigns mp, so mp is never null when held is
        // true.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The load callback runs on the UI thread and reads this flag: while it is true, a player
        // that has just loaded is held instead of started.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            // Setting mp to null after release keeps the null checks elsewhere from using the
            // released player.
            mp.release();
            mp = null;
        }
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
                // The previous player is stopped and released before a new load, so two players
                // never exist at once.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP","ONCLICK");
                // The indeterminate dialog is dismissed in the UI callback, whether the load
                // worked or not.
                final ProgressDialog myPD = ProgressDialog.show(yomtvraps.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{
                            Log.d("MP","STARTING");
                            // MediaPlayer.create prepares synchronously, which blocks on the
                            // network, so it runs on this thread. If it returns null, nothing
                            // plays and the user is told once the dialog is dismissed.
                            created = MediaPlayer.create(yomtvraps.this, audioUri);
                        }catch (Exception e) {}
                        // Copied into a final local so the anonymous Runnable can capture it.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    // Any exception from dismiss is swallowed, so the outcome
                                    // branches below still run.
                                    myPD.dismiss();
                                }catch (Exception e) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // Example: the user presses listen and leaves the app before
                                    // loading ends. paused is true, so held is set, and the next
                                    // onResume starts the player.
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
                Dialog dialog = new Dialog(yomtvraps.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.yomtvraps);
                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted the save starts at once. Otherwise it
                // resumes from onRequestPermissionsResult.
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
                // Playback is stopped before leaving, and finish closes this screen so that back
                // on the video screen starts a fresh one.
                Intent myIntent = new Intent(v.getContext(), yomtvrapswatch.class);

                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop without release: mp keeps the stopped player, and the next listen releases
                // it.
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted, and true only when every entry is
     * granted. With the single entry here, the result is just that one check.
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
     * onRequestPermissionsResult matches on this code to tell this request apart from others.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Explains the request first. Only the OK button asks the system, and below API 23 nothing is
     * asked because storage permission is granted at install.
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
        // Saves only when every result is granted. An empty grantResults array leaves the flag
        // false, so saveringtone does not run.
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
                    // The toast shows only when the system would show a rationale, meaning the
                    // user denied the request without choosing not to be asked again. Otherwise
                    // the denial passes silently.
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                    }
                }
            break;
        }
    }


    /**
     * Stops playback and shows a progress dialog. A worker thread then downloads audioUrl to
     * ringtonePath, adds the file to MediaStore as a ringtone and makes it the default ringtone,
     * and the UI thread reports the result in a toast.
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
                    // If the directory is missing and mkdirs fails, the IOException falls into the
                    // catch below, so saved stays false and the user sees the failure toast.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte[] data = new byte[1024];
                    // read returns up to 1024 bytes, or -1 at end of stream. Each chunk is written
                    // with its actual count, so a last read of 300 bytes writes only 300.
                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }

                    bout.close();
                    getit.close();
                    saveit.close();
                    // Set only after the streams are closed and the file is complete. A later
                    // failure in MediaStore or RingtoneManager leaves saved true, so the toast
                    // still reports success.
                    saved = true;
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


                    // Chooses the internal or external audio table from the file path, so the
                    // inserted row lands in the table that matches the file's location.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

                    Uri newUri = getContentResolver().insert(uri, values);

                    // Makes the inserted row the default phone ringtone. Any exception in this
                    // block is caught silently, and the toast below tells whether the file was saved.
                    RingtoneManager.setActualDefaultRingtoneUri(yomtvraps.this, RingtoneManager.TYPE_RINGTONE, newUri);
                }catch (Exception e) {} finally {
                    // These repeat the closes for the case where an exception stops the copy
                    // partway. Errors from closing twice are ignored.
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    // bout is non-null only once the output file has been opened, so a partial
                    // file is deleted only when one may exist.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // A final copy of saved so the Runnable can read it.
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
