/*
 * Runs a show's detail screen whose buttons stream the theme, open a bio dialog, save the theme as
 * the default ringtone, swap to the video screen, or stop playback. Loading and saving each run on
 * a new worker thread behind an indeterminate progress dialog, then post back to the UI thread to
 * dismiss it and show a toast. mp, paused, held and playRequest are shared by those workers and
 * the lifecycle callbacks under the activity's own monitor, and playRequest lets a newer tap or
 * onDestroy cancel a load in flight. A missing storage grant routes saving through an explanation
 * dialog and the system request, resuming in onRequestPermissionsResult.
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

/**
 * Detail screen for one show: plays the theme song from audioUri, shows a bio dialog, saves the
 * song as the default ringtone and opens the video screen. mp is assigned on worker threads and
 * stopped from the UI thread.
 */
public class ghostwhisperer extends Activity {

    protected static final String TAG = null;
    /**
     * Tags the storage request; onRequestPermissionsResult treats results carrying any other code
     * as not granted.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    //URL of the theme song
    Uri audioUri = Uri.parse("http://dallador.example/GhostWhisperer.mp3");
    //Needed for the sound
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    //Counts play requests and onDestroy; a loaded player starts only if it is still the latest
    int playRequest = 0;

    /**
     * Stops the theme, finishes and starts the twothou activity, so back leads there rather than
     * to whatever sits below on the back stack.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        final Intent intent = new Intent(this, twothou.class);
        final int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the same monitor as the play worker, so paused and held change atomically with
        // that worker's check.
        synchronized (this) {
            paused = false;
            // held is only set alongside a non-null mp by a load that completed while paused, so
            // that player starts now.
            if (held) { held = false; mp.start(); }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set under the lock before stopping, so a load that finishes afterwards parks its player
        // in held rather than starting it unseen.
        synchronized (this) { paused = true; }
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            // Incrementing playRequest makes a load still in flight see a stale number and release
            // its own player instead of assigning mp.
            playRequest++;
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        //play button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                final int request;
                // Under the lock the previous player is released and this tap takes the next
                // request number, which makes every older load still running stale.
                synchronized (ghostwhisperer.this) {
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                    request = ++playRequest;
                }
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD = ProgressDialog.show(ghostwhisperer.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer player = null;
                        try {
                            Log.d("MP", "STARTING");
                            // Runs off the UI thread because create prepares the network stream
                            // before returning; it returns null when that fails.
                            player = MediaPlayer.create(ghostwhisperer.this, audioUri);
                            synchronized (ghostwhisperer.this) {
                                // Example: taps one and two take requests 1 and 2; if load 1
                                // finishes after the second tap, 1 != 2, so its player is released
                                // and only load 2 sets mp.
                                if (request == playRequest) {
                                    mp = player;
                                    // While paused the player is parked in mp and held tells
                                    // onResume to start it; held stays false when create returned
                                    // null.
                                    if (paused) held = mp != null; else mp.start();
                                } else if (player != null) {
                                    // A newer tap or onDestroy came while loading.
                                    player.release();
                                }
                            }
                            Log.d("MP", "STARTED");

                        } catch (Exception e) {
                            // TODO: handle exception
                        }
                        // failed reflects only whether create produced a player, so a stale load
                        // that released its player shows no error toast.
                        final boolean failed = player == null;
                        // The dialog and toast are UI objects, so both are handled on the UI
                        // thread; the dismiss is guarded so its exception cannot escape there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                    // TODO: handle exception
                                }
                                if (failed) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }.start();
            }
        });
        //bio button
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ghostwhisperer.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Ghost Whisperer");
                TextView text = dialog.findViewById(R.id.text);
                // fromHtml turns the bold tags, nbsp entities and br breaks into styled text; a
                // fresh dialog is built on every tap.
                CharSequence biosmallimage = Html.fromHtml("<b>First Aired:</b>&nbsp; 2005 <br><br><b>Last Episode:</b> &nbsp;2010<br><br><b>Summary:</b>&nbsp; A newlywed with the ability to communicate with the earthbound spirits of the recently deceased overcomes skepticism and doubt to help send their important messages to the living and allow the dead to pass on to the other side.");
                text.setText(biosmallimage);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.ghostwhisperer);
                dialog.show();
            }

        });

        //download button
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without the grant, saving continues from onRequestPermissionsResult once the
                // user accepts.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }

            }
        });
        //watch button
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Stops the theme before finishing, and the video screen replaces this one instead
                // of stacking above it.
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), ghostwhispererwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
                return;
            }
        });
        //stop button
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // stop keeps mp assigned; the next play tap releases it before loading a new
                // player.
                if (mp != null) {
                    mp.stop();
                }

            }
        });
    }

    /**
     * Returns true only when every listed permission is granted, stopping at the first one that is
     * not; with the single storage entry it mirrors that grant.
     */
    private boolean hasPermissions(){
        boolean result = false;
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        for (String perms : permissions){
            if(checkCallingOrSelfPermission(perms) == PackageManager.PERMISSION_GRANTED){
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    private void requestPerms(){
        // Explains the request first; only the OK button leads on to the system permission prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

                        // Runtime requests exist from API 23; below that OK just closes the
                        // dialog.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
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
        boolean result = true;

        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // All granted needs at least one result: an empty grantResults gives false, while
                // a single GRANTED entry gives true and starts saveringtone.
                result = grantResults.length > 0;
                for (int res : grantResults) {
                    // if user granted all permissions.
                    result = (result && res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // not our request
                result = false;
                break;
        }

        if (result) {
            //Permission granted
            saveringtone();
        } else {
            // The denial toast appears only while the system would still show a rationale; after a
            // permanent denial that check returns false and nothing is shown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")){
                Toast toast1 =
                        Toast.makeText(this,
                                "Storage Permissions denied.",
                                Toast.LENGTH_SHORT);
                toast1.show();

            }
        }

    }


    /**
     * Stops playback, then on a worker thread copies the theme into a fixed ringtones folder,
     * registers it in MediaStore and sets it as the default ringtone, reporting the outcome with a
     * toast.
     */
    private void saveringtone(){

        if (mp != null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(ghostwhisperer.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                boolean saved = false;
                try {
                    // mkdirs creates missing parents too; a false return aborts before anything is
                    // downloaded.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // The input stream opens before the output file, so a network failure throws
                    // before any file is created here.
                    BufferedInputStream getit = new BufferedInputStream(new URL("http://dallador.example/GhostWhisperer.mp3").openStream());
                    try {
                        FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/GhostWhisperer.mp3");
                        try {
                            BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                            byte data[] = new byte[1024];

                            // read returns up to 1024 bytes or -1 at end of stream; a 2500-byte
                            // file gives 1024, 1024 and 452, three writes, then -1.
                            int readed = getit.read(data, 0, 1024);

                            while (readed != -1) {
                                bout.write(data, 0, readed);
                                readed = getit.read(data, 0, 1024);

                            }
                            // Closing the buffered stream flushes its last partial buffer into the
                            // file; without it the tail of the song could be lost.
                            bout.close();
                        } catch (Exception e) {
                            // A failed copy deletes the partial file and rethrows, so the outer
                            // catch logs it and saved stays false.
                            new File("/storage/emulated/0/Download/audio/ringtones/GhostWhisperer.mp3").delete();
                            throw e;
                        } finally {
                            // Runs after bout.close on success and after the delete on failure, so
                            // the file handle closes on both paths; getit closes last in the outer
                            // finally.
                            saveit.close();
                        }
                    } finally {
                        getit.close();
                    }
                    // saved marks only that the copy finished, and it alone picks the closing
                    // toast.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", "GhostWhisperer.mp3");
                    ContentValues values = new ContentValues();
                    // DATA points MediaStore at the file just written; the flags below list it as
                    // a ringtone only, not as notification, alarm or music.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "Ghost Whisperer");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "Ghost Whisperer");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath picks the audio table for the volume holding this path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    // A null insert means no row was created, so there is no URI to make the
                    // default ringtone.
                    if (newUri == null) {
                        throw new IOException("Ringtone insert failed");
                    }
                    // Any exception from the copy, the insert or this call is caught below; only a
                    // failed copy is reported instead of the success message.
                    RingtoneManager.setActualDefaultRingtoneUri(ghostwhisperer.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                    // Failures from the folder, copy, insert or default-ringtone call all end here
                    // with the stack trace logged.
                    Log.e(TAG, "Saving ringtone failed", e);
                }
                // Copied into a final local so the runnable posted to the UI thread can read it.
                final boolean success = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            if (success) {
                                Toast.makeText(getApplicationContext(), "The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // TODO: handle exception
                        }
                    }
                });
            }
        }.start();
    }

}
