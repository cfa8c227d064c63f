/*
 * Shows the Green Acres theme screen, whose buttons stream the theme, show a summary dialog, save
 * the song as the default ringtone, open the video screen and stop playback. Loading and saving
 * run on worker threads behind a spinner and report back through runOnUiThread. Each listen tap
 * takes a new value of playToken, and a player that finishes loading becomes mp only if no later
 * listen, stop or destroy raised the token; otherwise it is released. The paused and held flags
 * defer starting a player that loads while the screen is paused until onResume.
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.net.URL;

/**
 * The show's address, file name, title and save path are written as literals, several of them more
 * than once, so they must be changed together.
 */
public class greenacres extends Activity {

    protected static final String TAG = null;

    /**
     * Must name the same file that saveringtone downloads.
     */
    Uri audioUri = Uri.parse("http://dallador.example/GreenAcres.mp3");

    /**
     * Null until a current load finishes and again after onDestroy; listen releases it, while
     * stop, pause, watch, back and saving only stop it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Raised by each listen tap, stop tap and destroy, so a player still loading only starts if
     * nothing came after its own tap.
     */
    private int playToken = 0;

    /**
     * Stops any playing theme, then finishes this screen and opens the sixty screen in its place.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) mp.stop();
        Intent myIntent = new Intent(this, sixty.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only when the current load completed while paused, together with assigning
        // mp, so start plays that pending theme.
        if (held) { held = false; mp.start(); }
    }

    protected void onPause() {
        super.onPause();
        // Setting paused makes a load finishing later keep its player waiting instead of starting
        // it.
        paused = true;
        if (mp != null)
            mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raising the token makes any load still running release its player when it finishes.
        playToken++;
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Any earlier player is released first so two plays of the theme never overlap.
                if (mp != null) {
                    mp.release();
                    mp = null;
                }
                // Example: a tap takes token 1; if stop is tapped before loading ends, playToken
                // becomes 2, the check below sees 1 != 2 and releases the loaded player.
                final int token = ++playToken;
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD;
                myPD = ProgressDialog.show(greenacres.this, "Please wait...", "Loading the media file...", true);
                (new Thread() {
                    // MediaPlayer.create prepares the stream synchronously, so it runs off the UI
                    // thread while the spinner shows. If create fails it returns null and nothing
                    // plays; the spinner still closes.
                    public void run() {
                        MediaPlayer player = null;
                        try {
                            Log.d("MP", "STARTING");
                            // Blocking call; an exception is swallowed and leaves player null,
                            // handled like a failed create.
                            player = MediaPlayer.create(greenacres.this, audioUri);
                        } catch (Exception e) {
                        }
                        // Copied to a final local so the Runnable below can capture it.
                        final MediaPlayer created = player;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Errors from dismiss are ignored so the result below is still
                                    // handled.
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (created == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // A later listen, stop or destroy has raised the token, so this
                                // player is discarded.
                                if (token != playToken) {
                                    created.release();
                                    return;
                                }
                                mp = created;
                                // While paused the player waits in mp with held set, and onResume
                                // starts it.
                                if (paused) held = true; else mp.start();
                                Log.d("MP", "STARTED");
                            }
                        });
                    }
                }).start();
            }
        });

        Button bioButton = findViewById(R.id.bio);
        bioButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(greenacres.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Green Acres");
                TextView text = dialog.findViewById(R.id.text);
                // Rendered as HTML, so the bold tags, line breaks and non-breaking spaces appear
                // formatted.
                Spanned bio = Html.fromHtml("<b>First Aired:</b>&nbsp; 1965 <br><br><b>Last Episode:</b> &nbsp;1971<br><br>" +
                        "<b>Summary:</b>&nbsp; A New York City attorney and his wife attempt to live as genteel farmers in the bizarre community of Hooterville.");
                text.setText(bio);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.greenacres);
                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Saving writes to shared storage, so it starts at once only when storage write is
                // granted; otherwise onRequestPermissionsResult calls saveringtone on success.
                if (hasPermissions()) saveringtone();
                else requestPerms();
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Stops the theme before leaving, then replaces this screen with the video screen.
                if (mp != null) mp.stop();
                Intent myIntent = new Intent(v.getContext(), greenacreswatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Raising the token cancels a load in progress, so a stop during loading keeps the
                // theme from starting.
                playToken++;
                if (mp != null) mp.stop();
            }
        });


    }

    /**
     * Returns true only if every listed permission is granted, stopping at the first that is not;
     * here that means storage write.
     */
    private boolean hasPermissions() {
        boolean rc = false;
        // check permissions
        String[] allowperms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : allowperms) {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                rc = false;
                break;
            } else rc = true;
        }
        return rc;
    }

    /**
     * Explains the need for storage access, then requests it on OK. Runtime requests exist only
     * from Android M on, so below that OK only closes the dialog.
     */
    private void requestPerms() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The answer arrives in onRequestPermissionsResult under this request code.
                    requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
                }
            }
        }).setNegativeButton(" ", new DialogInterface.OnClickListener() {
            // The other button only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Treats the request as allowed only for PERMS_REQUEST_CODE with at least one result and every
     * result granted, then saves at once. For example {GRANTED} saves, while {DENIED} or an empty
     * array does not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // False for an empty array, so the loop cannot make it true; the default case sets it
        // false for any other request code.
        boolean allowed = grantResults.length > 0;

        switch (requestCode) {

            case PERMS_REQUEST_CODE:

                for (int res : grantResults) {
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }

                break;
            default:
                // unknown request code
                allowed = false;
                break;
        }

        if (allowed) {
            saveringtone();//user granted all permissions we can perform our task.
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Links requestPerms to the matching case in onRequestPermissionsResult; both must use the
     * same value.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Stops playback, shows a spinner, and on a worker thread downloads the theme, registers it in
     * the media store as a ringtone and makes it the default ringtone. saved turns true once the
     * file is fully written, before the media store steps, and the finally block closes streams,
     * cleans up and reports.
     */
    private void saveringtone() {
        if (mp != null) mp.stop();
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD;
        myPD = ProgressDialog.show(greenacres.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        (new Thread() {
            public void run() {
                boolean saved = false;
                // Declared outside the try so the finally block can close whatever was opened.
                java.io.BufferedInputStream getit = null;
                java.io.BufferedOutputStream bout = null;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones/");
                    boolean success = true;
                    if (!sddir.exists()) {
                        // mkdirs also creates missing parents; if it returns false the else branch
                        // returns without downloading.
                        success = sddir.mkdirs();
                    }
                    if (success) {
                        // This address must match audioUri so that the saved ringtone is the same
                        // file the listen button plays.
                        getit = new java.io.BufferedInputStream(new URL("http://dallador.example/GreenAcres.mp3").openStream());
                        // If creating the file throws, getit is already open and the finally block
                        // closes it.
                        java.io.FileOutputStream saveit = new java.io.FileOutputStream("/storage/emulated/0/Download/audio/ringtones/GreenAcres.mp3");
                        bout = new BufferedOutputStream(saveit, 1024);
                        byte data[] = new byte[1024];
                        // Copies in 1024-byte chunks, writing only the readed bytes; read returns
                        // -1 at the end. A 2500-byte file is written as 1024, 1024 and 452.
                        int readed = getit.read(data, 0, 1024);
                        while (readed != -1) {
                            bout.write(data, 0, readed);
                            readed = getit.read(data, 0, 1024);
                        }
                        // Closing bout flushes its buffer and closes saveit beneath it, so saved
                        // is set only after every byte reached the file.
                        bout.close();
                        getit.close();
                        saveit.close();
                        saved = true;

                        File k = new File("/storage/emulated/0/Download/audio/ringtones/", "GreenAcres.mp3");
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, "Green Acres");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.Audio.Media.ARTIST, "Green Acres");
                        // Marks the entry as a ringtone only, not a notification, alarm or music.
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // Chooses the audio table that matches the file's path.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                        Uri newUri = getContentResolver().insert(uri, values);
                        // Makes the newly inserted entry the default ringtone.
                        RingtoneManager.setActualDefaultRingtoneUri(greenacres.this, RingtoneManager.TYPE_RINGTONE, newUri);
                    } else {
                        Log.e(TAG, "Create dir in sdcard failed");
                        // Returning here still runs the finally block, which reports failure
                        // because saved is false.
                        return;
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        // Each close has its own catch so one failing close cannot skip the steps
                        // after it.
                        if (bout != null) bout.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (getit != null) getit.close();
                    } catch (Exception e) {
                    }
                    // bout is set only after the output file was created, so a partial file is
                    // deleted only when this run created it. A fully written file whose media
                    // store steps failed is kept.
                    if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/GreenAcres.mp3").delete();
                    // This runs after the try whether it completed, returned or threw, so the
                    // spinner always closes and the toast tells whether the ringtone was saved.
                    final boolean done = saved;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                myPD.dismiss();
                                // Dismiss and toast share one try, so a failing dismiss also skips
                                // the toast.
                                Toast toast = Toast.makeText(getApplicationContext(), done ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG);
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }).start();
    }

}
