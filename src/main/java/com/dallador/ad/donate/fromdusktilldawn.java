/*
 * Shows one show's screen with buttons that stream its theme audio, show a bio dialog, save the
 * audio as the device ringtone and open fromdusktilldawnwatch. The show's text, image name,
 * addresses and file paths are kept in fields, so the handlers and saveringtone read them from one
 * place. The listen button loads a MediaPlayer on a worker thread and assigns it to the shared mp
 * field on the UI thread. The paused and held flags hold a player that arrives while the screen is
 * paused until onResume. The download button checks the storage permission, requests it through
 * requestPerms when missing, and saves from onRequestPermissionsResult once it is granted.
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

public class fromdusktilldawn extends Activity
{
    /**
     * The single player the handlers and lifecycle methods share. It is null until a load succeeds
     * and again after onDestroy.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Matched in onRequestPermissionsResult; results that arrive with any other code count as a
     * denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    /**
     * audioUri is the streaming form of the same address that audioUrl gives to the download in
     * saveringtone.
     */
    Uri audioUri = Uri.parse("http://media.example/fromdusktildawn.mp3");
    /**
     * Joined to the ringtones folder to build the MediaStore entry. It must match the last part of
     * ringtonePath, or the registered path names a different file from the one written.
     */
    String song = "fromdusktildawn.mp3";
    /**
     * Looked up by name among the drawables at run time. getIdentifier returns 0 when no drawable
     * has this name.
     */
    String IMGNAME = "fromdusktilldawn";
    String audioUrl = "http://media.example/fromdusktildawn.mp3";
    /**
     * The download writes here, and it is the file deleted when a copy stops part way.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/fromdusktildawn.mp3";
    /**
     * Used as the bio dialog title and as both the TITLE and ARTIST columns of the ringtone entry.
     */
    String artist ="From Dusk Till Dawn";

    /**
     * Parsed with Html.fromHtml in the bio dialog, where the b tags render bold and the br tags
     * break lines.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 2014 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; A Texas Ranger is in hot pursuit of the infamous Gecko brothers and their hostages. They all end up trapped in a desert bar secretly run by vampires and discover a vampire conspiracy.";

    @Override
    public void onBackPressed()
    {
        if (mp != null)
        {mp.stop();}
        // Closes this screen and opens today. Request code 0 is unused, since this class reads no
        // activity result.
        Intent intent = new Intent(fromdusktilldawn.this, today.class);
        final int result = 0;
        finish();
        startActivityForResult(intent, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mp is assigned while the screen is paused, so mp is
        // non-null here, and the held player starts once.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on, a load that completes parks its player in held instead of playing.
        paused = true;

        if (mp != null)
        {mp.stop();}
    }

    @Override
    protected void onDestroy() {
        if (mp != null)
        {mp.release(); mp = null;}
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mp != null)
                {mp.stop(); mp.release(); mp = null;}
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD = ProgressDialog.show(fromdusktilldawn.this, "Please wait...", "Loading the media file...", true);
                // MediaPlayer.create prepares synchronously and can block on the network, so it
                // runs on a worker thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // A failure yields null, whether create returns it or throws, so the
                            // callback only has to check for null.
                            created = MediaPlayer.create(fromdusktilldawn.this, audioUri);
                        } catch (Exception e) {
                        }
                        final MediaPlayer player = created;
                        // mp and the flags are changed only on the UI thread, so the result is
                        // posted back here.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // A paused screen stores the player in held for onResume; a
                                    // visible one plays at once.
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
        bio.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Dialog dialog = new Dialog(fromdusktilldawn.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);

                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                // The image is resolved by IMGNAME at run time rather than by a compiled resource
                // reference.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves at once when write access is granted; otherwise it asks first, and the
                // save continues from onRequestPermissionsResult.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Stops audio, closes this screen and opens fromdusktilldawnwatch, whose back
                // button returns here.
                if (mp != null)
                {mp.stop();}
                Intent myIntent = new Intent(v.getContext(), fromdusktilldawnwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // stop keeps the object, and the next listen press releases it.
                if (mp != null)
                {mp.stop();}
            }
        });

    }

    /**
     * False at the first permission that is not granted, true when all are. The list has one
     * entry, shared-storage write access.
     */
    private boolean hasPermissions() {
        String[] PERMS_INITIAL;
        PERMS_INITIAL = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : PERMS_INITIAL) {
            if (checkCallingOrSelfPermission(perms)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] PERMS_INITIAL;
                        PERMS_INITIAL = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime requests exist only from API level 23 (M), so on older releases
                        // the OK press does nothing more.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(PERMS_INITIAL, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // Cancelling only closes the dialog, and no save starts.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty array, which the system sends for a cancelled prompt, leaves allow false, so
        // nothing is saved.
        boolean allow = grantResults.length > 0;
        if (requestCode == PERMS_REQUEST_CODE) {
            // Each entry must be granted; one denial keeps allow false.
            for (int res : grantResults) {
                // Check If The User Has Allowed The Permissions
                allow = allow && (res == PackageManager.PERMISSION_GRANTED);
            }
        } else {
            allow = false;
        }

        if (allow) {
            saveringtone();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The denial toast shows only while a rationale would still be shown, so after
                // "don't ask again" no message appears.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Downloads the audio to ringtonePath, registers it with MediaStore as a ringtone and sets
     * it as the device default. It runs on a worker thread behind a progress dialog.
     */
    private void saveringtone()
    {
        if (mp != null)
        {mp.stop();}
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(fromdusktilldawn.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs also creates parent folders. Its failure throws before any stream
                    // opens, so nothing is deleted and the failure toast shows.
                    if (!sddir.exists() && !sddir.mkdirs()){
                        Log.e(TAG, "Create dir in sdcard failed");
                        throw new IOException("Create dir in sdcard failed");
                    }
                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit,1024);
                    // Writes only the readed count on each pass, since a read may return fewer
                    // than 1024 bytes. For a 3000-byte file, three full chunks and then 952 bytes
                    // are one possible sequence before -1 ends the loop.
                    byte data[] = new byte[1024];
                    int readed = getit.read(data,0,1024);
                    while(readed != -1)
                    {
                        bout.write(data,0,readed);
                        readed = getit.read(data,0,1024);
                    }
                    // Closing bout flushes it and closes saveit, so the later saveit.close() has
                    // no further effect.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // Set before registration, so a failure in the MediaStore steps keeps the file
                    // and still reports success.
                    saved = true;
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    // DATA ties the row to the file path built from song, and the flags mark it as
                    // a ringtone only.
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
                    Uri newUri = getContentResolver().insert(uri, values);
                    // Sets the new row as the system default ringtone. This needs the
                    // write-settings grant, and an error here goes to the catch with saved already
                    // true.
                    RingtoneManager.setActualDefaultRingtoneUri(fromdusktilldawn.this, RingtoneManager.TYPE_RINGTONE, newUri);
                }
                catch (Exception e) {
                }
                finally {
                    try {
                        // Repeats the closes for early exits; the null checks cover a failure
                        // before either stream opened.
                        if (bout != null) bout.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (getit != null) getit.close();
                    } catch (Exception e) {
                    }
                    // Deletes only a file that was opened but not finished. A stream error
                    // mid-copy leaves saved false with bout set, so ringtonePath is removed.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Copied into a final local because saved is reassigned and the Runnable needs a
                // fixed value.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            // ok selects the message, which reports success only once the whole
                            // file was written.
                            Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }
}
