/*
 * Runs a show's detail screen: its buttons stream the theme, show a bio dialog built from the
 * biodescription HTML, save the theme as the default ringtone, switch to the video screen, or stop
 * playback. Show-specific text and paths sit in fields, so the save and bio handlers read artist,
 * song, audioUrl, ringtonePath and biodescription. Theme loading runs on a worker thread, but its
 * result is handed to the UI thread, which alone writes mp, paused and held, so no lock is used.
 * Saving also runs on a worker and is gated by the storage permission, resuming from
 * onRequestPermissionsResult once granted.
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

public class gilligansisland extends Activity {

    protected static final String TAG = null;
    /**
     * Tags the storage request; results with any other code are treated as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    //URL of the theme song
    Uri audioUri = Uri.parse("http://dallador.example/gilligansisland.mp3");
    /**
     * song must equal the file name at the end of ringtonePath, because k is rebuilt from the
     * folder and song when the file is registered. audioUrl and audioUri name the same remote
     * file.
     */
    String song = "gilligansisland.mp3";
    String audioUrl = "http://dallador.example/gilligansisland.mp3";
    /**
     * Destination of the download; a partial file here is deleted if the copy fails.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/gilligansisland.mp3";
    /**
     * Used as the bio dialog title and as the MediaStore title and artist.
     */
    String artist = "Gilligan's Island";
    /**
     * Parsed by Html.fromHtml in the bio dialog, so the bold tags, nbsp entities and br breaks
     * come out as formatting.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1964 <br><br><b>Last Episode:</b> &nbsp;1967<br><br><b>Summary:</b>&nbsp; Seven men and women are stranded on an uncharted island following a torrential storm.";
    //Needed for the sound
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops the theme, finishes and starts the sixty activity, so back leads there rather than
     * through the back stack.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        final Intent intent = new Intent(this, sixty.class);
        final int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No lock here: every write to paused, held and mp happens on the UI thread, including the
        // loaded player's hand-off.
        paused = false;
        // held is only set after mp received a non-null player while paused, so that player starts
        // now.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopping so a load posted back while the screen is away parks its player in
        // held instead of playing unseen.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running at this point sees isDestroyed in its posted runnable and releases
        // its own player.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        //play button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Any earlier player is stopped and released before mp is replaced, so repeated
                // taps don't leave two players sounding.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // Indeterminate dialog dismissed by the runnable posted at the end of the load.
                final ProgressDialog myPD = ProgressDialog.show(gilligansisland.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null when the stream can't be prepared.
                            created = MediaPlayer.create(gilligansisland.this, audioUri);

                        } catch (Exception e) {
                            // TODO: handle exception
                        }
                        // A final copy so the anonymous runnable can capture it.
                        final MediaPlayer player = created;
                        // Dismissal is posted to the UI thread and runs whether or not the player
                        // was created.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                    // TODO: handle exception
                                }
                                // Three outcomes: no player shows an error toast, a player
                                // arriving after onDestroy is released unused, otherwise it
                                // becomes mp; pressing play and closing the screen during the load
                                // takes the second path.
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // A paused screen keeps the player waiting in held for
                                    // onResume; otherwise playback starts here.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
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
                final Dialog dialog = new Dialog(gilligansisland.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                CharSequence biosmallimage = Html.fromHtml(biodescription);
                text.setText(biosmallimage);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.gilligansisland);
                dialog.show();
            }

        });

        //download button
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without the grant, saving continues from onRequestPermissionsResult after the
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

                // Stops the theme first; finishing makes the video screen replace this one.
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), gilligansislandwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
                return;
            }
        });
        //stop button
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // stop leaves mp assigned; the next play tap stops and releases it before loading
                // again.
                if (mp != null) {
                    mp.stop();
                }

            }
        });
    }

    /**
     * True only if each listed permission is granted; the loop breaks at the first one that is
     * not, so one denial decides the result.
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
        // Only OK goes on to the system prompt; the blank-labelled negative button just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

                        // Runtime requests start at API 23; on older versions OK only closes the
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
        // Starts true only when results arrived, so that ANDing each entry of grantResults yields "all granted".
        boolean result = grantResults.length > 0;

        // Any code other than PERMS_REQUEST_CODE forces false even when grants arrived; for this
        // code a single GRANTED entry keeps result true and starts saveringtone.
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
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
            // No toast after a permanent denial, since the rationale check then returns false.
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
     * Stops playback, then on a worker thread downloads audioUrl to ringtonePath. It
     * registers the file as a ringtone and makes it the default ringtone.
     */
    private void saveringtone(){

        if (mp != null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        // The dialog stays up until the worker posts back, whatever the outcome.
        final ProgressDialog myPD = ProgressDialog.show(gilligansisland.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                boolean saved = false;
                try {
                    // mkdirs also creates any missing parent folders. This folder must be the one
                    // in ringtonePath.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // The input stream opens before the output file, so a network failure leaves
                    // no partial file behind.
                    BufferedInputStream getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    // Starts null so the catch and finally can tell whether the output file was
                    // ever opened.
                    FileOutputStream saveit = null;
                    try {
                        saveit = new FileOutputStream(ringtonePath);
                        BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                        byte data[] = new byte[1024];

                        // Each read yields up to 1024 bytes, or -1 at end: a 3000-byte stream
                        // reads 1024, 1024 and 952, so three writes, then -1.
                        int readed = getit.read(data, 0, 1024);

                        while (readed != -1) {
                            bout.write(data, 0, readed);
                            readed = getit.read(data, 0, 1024);

                        }
                        // Closing flushes the final partly filled buffer into the file.
                        bout.close();
                    } catch (Exception e) {
                        // Deletes only when the file was opened, so a failure to open ringtonePath
                        // removes nothing.
                        if (saveit != null) {
                            new File(ringtonePath).delete();
                        }
                        throw e;
                    } finally {
                        // Nested finally: saveit is still closed if closing getit throws.
                        try {
                            getit.close();
                        } finally {
                            if (saveit != null) {
                                saveit.close();
                            }
                        }
                    }
                    // Set once the copy succeeds; the toast reports this flag, not whether
                    // registration worked.
                    saved = true;

                    // k must name the same file that ringtonePath wrote.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    // Registered as a ringtone only, with the notification, alarm and music flags
                    // cleared.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath chooses the audio table for the volume holding the
                    // file.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    // An exception from the insert or this call lands in the catch below with
                    // saved already true.
                    RingtoneManager.setActualDefaultRingtoneUri(gilligansisland.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                    // TODO: handle exception
                }
                // Final copy read by the posted runnable.
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            // One toast either way, worded by done.
                            Toast.makeText(getApplicationContext(), done ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            // TODO: handle exception
                        }
                    }
                });
            }
        }.start();
    }

}
