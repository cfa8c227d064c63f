/*
 * Shows one TV theme screen in fullscreen, with five buttons that share a single MediaPlayer.
 * Listen creates the player from songUri off the UI thread, and paused and held make a load that
 * finishes during a pause wait for onResume. Download runs through the permission check, an
 * explanation dialog and the system prompt before saveringtone. saveringtone fetches songUrl to
 * ringtonePath, registers it in the media store and makes it the default ringtone. Watch and back
 * finish this screen and open vikingswatch or todaythree.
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

public class vikings extends Activity
{
    /**
     * The address that listen streams from. It matches songUrl, which saveringtone downloads, and
     * the two should change together.
     */
    Uri songUri = Uri.parse("http://media.example/vikings.mp3");
    /**
     * Must be the last part of ringtonePath, because the media store row is built from the folder
     * plus this name, not from ringtonePath.
     */
    String songFileName = "vikings.mp3";
    /**
     * Resolved to a drawable by name at runtime. getIdentifier gives 0 if no such drawable exists.
     */
    String imageName = "vikings";

    String songUrl = "http://media.example/vikings.mp3";
    /**
     * Its folder must equal the one saveringtone creates, or the output stream cannot be opened.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/vikings.mp3";

    /**
     * Becomes the bio dialog title and the TITLE and ARTIST values of the saved ringtone.
     */
    String artist = "Vikings";

    /**
     * Html.fromHtml turns the tags and entities into styled text, so a literal < or & added here
     * must be escaped.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 2013 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; " +
            "The world of the Vikings is brought to life through the journey of Ragnar Lothbrok," +
            " the first Viking to emerge from Norse legend and onto the pages of history - a man on the edge of myth.";

    /**
     * Only the listen callback on the UI thread assigns it. Listen and onDestroy release it and
     * clear it; the other paths only stop it.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    protected static final String TAG = null;
    /**
     * Lets onRequestPermissionsResult recognize its own request; results with any other code count
     * as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Stops playback, then finishes before opening todaythree, so Back from there does not come
     * back here.
     */
    public void onBackPressed()
    {
        if(mediaPlayer != null){mediaPlayer.stop();}
        int requestCode=0;
        Intent myIntentOne = new Intent(this, todaythree.class);

        finish();
        startActivityForResult(myIntentOne, requestCode);
    }
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A held theme is started here. held is only set when mediaPlayer is assigned, so the
        // player is non-null.
        if (held) { held = false; mediaPlayer.start(); }
    }

    protected void onPause() {
        super.onPause();
        // Setting the flag first makes a load that ends after this point hold instead of playing
        // while the screen is paused.
        paused = true;
        if(mediaPlayer != null){mediaPlayer.stop();}
    }
    protected void onDestroy() {
        // Frees the player. A load still in progress notices isDestroyed in its callback and frees
        // its own player.
        if(mediaPlayer != null){mediaPlayer.release(); mediaPlayer = null;}
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceStat)
    {
        super.onCreate(savedInstanceStat);
        // The window feature has to be requested before setContentView. The tvshows layout must
        // hold the five buttons looked up below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        final Button listen=findViewById(R.id.listen);

        listen.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Any earlier player is stopped and released so only one ever plays, and each tap
                // loads the theme again.
                if(mediaPlayer != null){mediaPlayer.stop(); mediaPlayer.release(); mediaPlayer = null;}
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD;
                // The indeterminate dialog cannot be cancelled by the user and stays until the
                // callback dismisses it.
                myPD = ProgressDialog.show(vikings.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares synchronously and blocks on network
                            // sources, so it runs on this worker thread. A null return or an
                            // exception both leave created null.
                            created = MediaPlayer.create(vikings.this, songUri);
                        } catch (Exception e) {}
                        final MediaPlayer player = created;
                        // The player is handed to the UI thread because mediaPlayer, the flags and
                        // the views belong there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception ignore) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mediaPlayer = player;
                                    if (paused) held = true; else mediaPlayer.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }
        });

        final Button bio=findViewById(R.id.bio);

        bio.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A fresh dialog comes from the message layout on each tap, and that layout must
                // have the text and image views.
                Dialog dialog = new Dialog(vikings.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
                dialog.show();
            }
        });

        final Button download=findViewById(R.id.download);

        download.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The save runs at once only if write access is already held. Otherwise it waits
                // for the explanation dialog and the system prompt.
                if (hasPermissions()) {
                    saveringtone();
                }
                else{
                    requestPerms();
                }
            }
        });

        final Button watch=findViewById(R.id.watch);

        watch.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only stops the player before leaving; the release happens in onDestroy.
                if(mediaPlayer != null){mediaPlayer.stop();}
                Intent myIntent = new Intent(v.getContext(), vikingswatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }});

        final Button stop=findViewById(R.id.stop);

        stop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // After stop, the player cannot play again without preparing, so listen creates a
                // new one.
                if(mediaPlayer != null){mediaPlayer.stop();}
            }});

    }



    /**
     * Fails fast on the first permission not granted to this app or its caller.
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

    private void requestPerms()
    {
        // The system prompt is only requested on Android 6.0 and above. The negative button only
        // dismisses the dialog.
        AlertDialog.Builder permsAlert = new AlertDialog.Builder(this);
        permsAlert.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        {
                            requestPermissions(PERMISSIONS,  PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        permsAlert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty results start as false. For example, a single DENIED entry turns allowed false,
        // while a single GRANTED entry keeps it true.
        boolean allowed = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE: {

                for (int res : grantResults) {
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            }
            default:
            {
                allowed = false;
                break;
            }
        }
        if (allowed) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // False once the user has chosen not to be asked again, and in that case no toast
                // appears.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this,"Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void saveringtone()
    {
        // Playback stops so the stream and the download do not run together.
        if(mediaPlayer != null){mediaPlayer.stop();}

        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD;
        myPD = ProgressDialog.show(vikings.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                boolean saved = false;
                try {

                    // A failed mkdirs throws into the catch with saved false, so the user sees the
                    // failure toast.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }


                    // Each read fills up to 1024 bytes and returns the count, or -1 at the end.
                    // Only that count is written each time.
                    bis = new BufferedInputStream(new URL(songUrl).openStream());
                    FileOutputStream fos = new FileOutputStream(ringtonePath);
                    bos = new BufferedOutputStream(fos, 1024);

                    byte[] buffer = new byte[1024];
                    int i = bis.read(buffer, 0, 1024);

                    while (i != -1) {
                        bos.write(buffer, 0, i);
                        i = bis.read(buffer, 0, 1024);
                    }

                    // Streams are closed before saved is set, so a failed flush counts as a
                    // failure. bos.close also closes fos, and the later close has no effect.
                    bos.close();
                    bis.close();
                    fos.close();
                    // Success is fixed here, once the file is complete. An exception in the media
                    // store or ringtone steps is swallowed and the success toast still shows.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", songFileName);

                    // Register the downloaded file with the media store as a ringtone
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.MediaColumns.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // Chooses the internal or external audio content URI from the file path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);

                    // Makes the new row the default ringtone. newUri is null if the insert
                    // returned nothing.
                    RingtoneManager.setActualDefaultRingtoneUri(vikings.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                } finally {
                    // Repeats the closes for error paths, each guarded on its own.
                    try {
                        if (bos != null) bos.close();
                    } catch (Exception ignore) {
                    }
                    try {
                        if (bis != null) bis.close();
                    } catch (Exception ignore) {
                    }
                    // Deletes a partly written file only when output was opened and the copy did
                    // not finish.
                    if (!saved && bos != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The screen may be gone by now, so dismissal and the toast are guarded
                        // together.
                        try {
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        }.start();

    }


}
