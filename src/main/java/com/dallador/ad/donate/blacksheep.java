/*
 * Shows one TV show's page, with buttons to stream its theme song, view a short HTML bio with a
 * picture, save the theme as the device ringtone, open the video screen or stop playback.
 * Streaming and saving each run on a worker thread behind a progress dialog. Each hands its result
 * back through runOnUiThread, where the shared player field mp is assigned, started or left null.
 * The paused and held flags let a load that finishes while the screen is paused start only at
 * onResume. onPause, onDestroy and the navigation buttons stop or release mp. Saving first checks
 * the storage-write permission; when it is missing, the flow goes through requestPerms and
 * onRequestPermissionsResult before reaching saveringtone.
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

public class blacksheep extends Activity {
    /**
     * The same address as audioUrl, which is the one downloaded; changing the source means
     * changing both.
     */
    Uri audioUri = Uri.parse("http://media.example/blacksheep.mp3");
    /**
     * Used as the file name both in ringtonePath and in the File built after the download, so the
     * saved file and the MediaStore row name the same place.
     */
    String song = "blacksheep.mp3"; // mp3 media file
    /**
     * Resolved to a drawable by name at runtime through getIdentifier, so it has to match a
     * drawable resource in this package.
     */
    String IMGNAME = "blacksheep"; // image file name
    String audioUrl = "http://media.example/blacksheep.mp3";
    /**
     * Written to by saveringtone; its folder must stay the same as the directory that method
     * creates, or the FileOutputStream opens in a folder that may not exist.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/" + song;
    /**
     * Serves as the bio dialog title and as both the title and the artist of the MediaStore
     * ringtone row.
     */
    String artist = "Black Sheep Squadron";
    /**
     * Shown through Html.fromHtml, so the tags and &nbsp; entities are rendered rather than
     * printed.
     */
    String biodescription =
            "<b>First Aired:</b>&nbsp; 1976 <br><br>" +
                    "<b>Last Episode:</b> &nbsp;1978<br><br>" +
                    "<b>Summary:</b>&nbsp; The dramatized World War II adventures of US Major Gregory \"Pappy\" Boyington and his Marine Attack Squadron 214, AKA The Black Sheep Squadron.";
    /**
     * The single player this screen keeps; null until a load succeeds, and null again after the
     * listen button or onDestroy releases it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    protected static final String TAG = null;
    @Override
    public void onBackPressed() {
        if (mp != null)
        {
            mp.stop();
        }
        // This screen finishes before seventy is started, so it is not left beneath it in the back
        // stack.
        Intent intent = new Intent(this, seventy.class);
        finish();
        startActivityForResult(intent, 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only set after mp was assigned, so mp is non-null here; clearing held first
        // keeps a later resume from starting the player again.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopping, so a load that completes in the background sees the pause and parks
        // playback instead of starting it.
        paused = true;
        if (mp != null)
        {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null)
        {
            // Release frees the native player, and nulling mp keeps later callbacks from touching
            // a released player.
            mp.release();
            mp = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Any earlier player is stopped and released first, so a new listen replaces it
                // instead of playing alongside it.
                if (mp != null )
                {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // The dialog stays up until the worker's UI runnable dismisses it, whether the
                // load worked or not.
                final ProgressDialog myPD = ProgressDialog.show(blacksheep.this, "Please wait...", "Loading the media file...", true);
                Thread thr = new Thread() {
                    @Override
                    public void run() {
                        MediaPlayer created = null;
                        try
                        {

                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares the stream synchronously, which is why
                            // it runs off the UI thread; it returns null on failure, and a thrown
                            // exception also leaves created null, so both cases end in the toast
                            // below.
                            created = MediaPlayer.create(blacksheep.this, audioUri);
                        }
                        catch (Exception e)
                        {}
                        // Copied to a final local so the UI runnable can capture it.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try
                                {
                                    // Guarded so a failure to dismiss cannot stop the loaded
                                    // player from being handled.
                                    myPD.dismiss();
                                }
                                catch (Exception e)
                                {}
                                if (player == null)
                                {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                }
                                else if (isDestroyed())
                                {
                                    // If the activity was destroyed during the load, onDestroy has
                                    // already run and would never release this player, so it is
                                    // released here instead of being stored.
                                    player.release();
                                }
                                else
                                {
                                    mp = player;
                                    // mp is assigned in both cases so onDestroy and the stop
                                    // buttons can reach it; when paused, held hands the start over
                                    // to onResume.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                };
                thr.start();
            }
        });

        final Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // A new dialog is built on each tap, using the message layout for both the styled
                // text and the picture.
                final Dialog dialog = new Dialog(blacksheep.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);

                TextView text = dialog.findViewById(R.id.text);

                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);

                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier returns 0 when no drawable with that name exists.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));

                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Without the storage-write permission, the save waits for requestPerms and the
                // later onRequestPermissionsResult callback, which calls saveringtone once the
                // permission is granted.
                if (blacksheep.this.hasPermissions()) {
                    saveringtone();
                } else {
                    blacksheep.this.requestPerms();
                }
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Playback is stopped before this screen finishes and blacksheepwatch opens in its
                // place.
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(arg0.getContext(), blacksheepwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Stop leaves mp assigned, so the player is only released by a later listen tap or
                // by onDestroy.
                if (mp != null)
                {
                    mp.stop();
                }
            }
        });
    }


    /**
     * Links the request made in requestPerms to the matching case in onRequestPermissionsResult;
     * any other code there counts as not granted.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Returns false at the first permission that is not granted and true only when every entry is
     * granted; with the single storage-write entry, that is one check.
     */
    private boolean hasPermissions(){
        int res = 0;
        //string array of permissions,
        //which you need to ask user for
        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }



    private void requestPerms(){
        String message = "In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.";


        // The explanation dialog comes first, and only its OK button issues the system permission
        // request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime permission requests exist from API 23 on; below that, OK does
                        // nothing further and no save happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions,PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // Pressing the blank negative button only closes the dialog, so nothing is
                    // saved.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        builder.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults array starts the flag false and the loop keeps it false, so an
        // empty result counts as denied; {GRANTED} gives true, and {GRANTED, DENIED} gives false.
        boolean allgranted = grantResults.length > 0;
        switch(requestCode){
            case PERMS_REQUEST_CODE:
                for (int res : grantResults){
                    //if user granted all permissions.
                    allgranted = allgranted && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                allgranted = false;
                break;
        }

        // On denial, the toast appears only when shouldShowRequestPermissionRationale is true;
        // otherwise the callback ends without any message.
        if (allgranted){
            saveringtone();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
        }
    }









































    /**
     * Downloads audioUrl to ringtonePath on a worker thread, registers the file in MediaStore,
     * makes it the default ringtone, then reports the outcome by toast on the UI thread.
     */
    private void saveringtone() {
        if (mp != null )
        {
            // Playback is stopped so the theme does not keep playing while the save runs.
            mp.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        Thread thr = new Thread() {
            @Override
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try
                {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    // Creates the folder when missing; if that fails the worker throws before
                    // downloading anything.
                    if(!sddir.exists() && !sddir.mkdirs()){

                        Log.e(TAG, "Create dir in sdcard failed");
                        throw new IOException("Create dir in sdcard failed");

                    }


                    int read;

                    URL url = new URL(audioUrl);

                    getit = new BufferedInputStream(url.openStream());

                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);

                    // Copies in 1024-byte chunks until read returns -1 at end of stream; each
                    // write uses the count actually read, so a last chunk of 300 bytes is written
                    // as 300, not 1024.
                    byte data[] = new byte[1024];
                    read = getit.read(data, 0, 1024);
                    while (read != -1) {
                        bout.write(data, 0, read);
                        read = getit.read(data, 0, 1024);
                    }

                    // Closing the buffered stream flushes it and closes saveit beneath it, so
                    // saved is only set once the whole file is on disk.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved covers only the file copy: an exception in the MediaStore or ringtone
                    // steps below is swallowed without clearing it, so the file is kept and the
                    // toast reports success.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    // The row points at the saved file by absolute path and marks it only as a
                    // ringtone, not as a notification, alarm or music.
                    values.put(MediaStore.Audio.Media.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // insert returns the new row's URI, which the next line sets as the device's
                    // default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(blacksheep.this, RingtoneManager.TYPE_RINGTONE, newUri);

                }
                catch (Exception e)
                {}
                finally
                {
                    // Closes the streams again for the failure paths; each close is guarded so one
                    // failing does not skip the other.
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    // A partial file is deleted only when the copy failed after the output stream
                    // was opened; an earlier failure, such as at openStream or mkdirs, leaves no
                    // file to remove.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Copied to a final local so the UI runnable can read the outcome.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            // Both the dismiss and the toast are guarded, so an exception from
                            // either is swallowed rather than raised on the UI thread.
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e)
                        {}

                    }
                });
            }
        };
        thr.start();
    }




}
