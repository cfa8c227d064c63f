/*
 * Screen for one TV show that streams its theme song, shows a bio dialog, opens a video screen and
 * saves the theme as the device ringtone. Playback and saving each run on a worker thread behind a
 * progress dialog, and their results are handed back to the UI thread with runOnUiThread. Only the
 * UI thread touches the player field mp and the flags paused and held, and the lifecycle callbacks
 * stop the player on pause and release it on destroy. Saving first checks the storage permission;
 * if it is missing, the result arrives later in onRequestPermissionsResult, which then calls
 * saveringtone.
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

public class manfromuncle extends Activity {

    /**
     * Used by the Play button's MediaPlayer.create, while audioUrl below is the copy saveringtone
     * downloads, so the two should name the same file.
     */
    Uri audioUri = Uri.parse("http://media.example/manfromuncle.mp3");
    String song = "manfromuncle.mp3";
    String audioUrl = "http://media.example/manfromuncle.mp3";
    /**
     * The download writes here, but the MediaStore entry rebuilds the path from the ringtones
     * directory and song, so this path, that directory and song must stay in step.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/manfromuncle.mp3";

    String artist = "Man From U.N.C.L.E.";
    /**
     * HTML markup, turned into styled text by Html.fromHtml when the bio dialog opens.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1964 <br><br><b>Last Episode:</b> &nbsp;1968<br><br><b>Summary:</b>&nbsp; The two top agents of the United Network Command for Law and Enforcement fight the enemies of peace, particularly the forces of THRUSH.";

    // MediaPlayer
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    protected static final String TAG = null;
    /**
     * Matched in onRequestPermissionsResult, where any other request code counts as not granted.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    @Override
    public void onBackPressed() {
        // Stop the song
        if (mp != null) {
            // The player is only stopped here; it is released later in onDestroy.
            mp.stop();
        }
        // Go back to the last page
        Intent intent = new Intent(this, sixtythree.class);
        manfromuncle.this.finish();
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mp is assigned a new player, so mp is not null when a held
        // theme starts here.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the load callback, which holds a theme that finishes loading during a pause
        // instead of starting it in the background.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            // Cleared so the stop checks elsewhere skip a released player.
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make the layouyt full screen without menu bars at top etc.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to be called before setContentView, which is why both window
        // calls come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvshows);

        // Create Play button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stop if sound is already playing
                if (mp != null) {
                    // Releasing the old player before loading a new one means repeated taps never
                    // leave more than one player alive.
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                Log.d("MP", "ONCLICK");
                // launch dialog box
                final ProgressDialog myPD = ProgressDialog.show(
                        manfromuncle.this, "Please wait...",
                        "Loading the media file...", true);

                // new thread etc.
                new Thread() {
                    // The worker thread only creates the player and never touches mp; all field
                    // updates wait for the runOnUiThread block.
                    public void run() {
                        // Start audio
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares the stream before returning, so it runs
                            // off the UI thread while the indeterminate dialog waits. If it
                            // returns null, the dialog still closes and the user is told.
                            created = MediaPlayer.create(manfromuncle.this, audioUri);
                        } catch (Exception e) {
                            // Catch any exceptions
                        }
                        // A final copy is needed because the anonymous Runnable cannot capture
                        // created, which is assigned more than once.
                        final MediaPlayer player = created;
                        // dialog box etc.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Close the dialog
                                try {
                                    // Wrapped so that a failed dismiss cannot stop the result
                                    // handling below from running.
                                    myPD.dismiss();
                                } catch (Exception e) {
                                    // Exception catch
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // While paused, the player is kept in mp with held set, and
                                    // onResume starts it; otherwise it plays immediately.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });

                    }
                }.start();
            }
        });

        // Create Bio Button
        Button bioButton = findViewById(R.id.bio);
        bioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, filled with the show title, the parsed bio
                // and the show image.
                final Dialog dialog = new Dialog(manfromuncle.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                // Set bio text
                TextView text = dialog.findViewById(R.id.text);
                Spanned bio = Html.fromHtml(biodescription);
                text.setText(bio);
                ImageView image = dialog.findViewById(R.id.image);
                // Set show image
                image.setImageResource(R.drawable.manfromuncle);
                dialog.show();
            }
        });

        // Create Download Button - the link for ringtone
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request permissions if needed
                if (hasPermissions()) {
                    // Without the permission, requestPerms only explains and asks; the save then
                    // continues from onRequestPermissionsResult once the user grants it.
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });

        // Create Watch Button - opens the video
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop the song
                if (mp != null) {
                    // Playback stops before this screen finishes and the video screen starts.
                    mp.stop();
                }
                // Create the intent
                Intent myIntent = new Intent(v.getContext(),
                        manfromunclewatch.class);
                // Close this layout
                manfromuncle.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });

        // Stop Button - stop the audio
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop Audio
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /*----------Method for request permissions ------------------ */

    private boolean hasPermissions() {
        boolean returnbool = false;
        // Only one permission is listed, so the loop returns false on the first denial and true
        // only when it is granted.
        String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
        // Cycle through permissions to see if they are set
        for (String perms : permissions) {
            int res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                // return failed
                returnbool = false;
                return returnbool;

            } else {
                returnbool = true;
            }

        }
        return returnbool;
    }

    // Dialog box to request permissions
    private void requestPerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                "In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };

                        // Runtime permission requests exist only from API 23 (M), so on older
                        // versions OK does nothing further.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            manfromuncle.this.requestPermissions(permissions,
                                    PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Show the dialog
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Make sure it's our storage permission request
        boolean requiredpermissionsgranted = grantResults.length > 0;
        // Example: a single grant gives true; a single denial gives false; an empty grantResults
        // gives false and skips saving.
        switch (requestCode) {

        // The flag starts true unless grantResults is empty, and any single denial makes it
        // false.
        case PERMS_REQUEST_CODE:
            for (int res : grantResults) {
                // All permissions must be granted
                if (requiredpermissionsgranted && res == PackageManager.PERMISSION_GRANTED) {
                    requiredpermissionsgranted = true;
                } else {
                    requiredpermissionsgranted = false;
                }
            }
            break;

        // A result for any other request code is treated as denied and shows no message.
        default:
            requiredpermissionsgranted = false;
            break;
        }

        if (requiredpermissionsgranted) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The platform returns true only when asking again is still allowed; after a
                // permanent denial no toast appears and the tap fails silently.
                if (shouldShowRequestPermissionRationale(
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(this, "Storage Permissions denied.",
                            Toast.LENGTH_SHORT).show();

                }
            }
        }

    }

    private void saveringtone() {
        // Stop if sound is already playing
        if (mp != null) {
            // Playback is stopped so the theme is not streamed twice while the same file
            // downloads.
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        // launch dialog box
        final ProgressDialog myPD = ProgressDialog.show(manfromuncle.this,
                "Please wait...",
                "Saving your ringtone, go to phone settings to set it....",
                true);

        // new thread etc.
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    // CHECK IF DIRECTORY EXITS, CREATE IF NOT
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // If the directory is missing and mkdirs fails, the IOException jumps to the
                    // catch, so the file is never opened and the user sees the failure toast.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // Download ringtone into folder
                    getit = new BufferedInputStream(
                            new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(
                            ringtonePath);
                    bout = new BufferedOutputStream(saveit,
                            1024);
                    byte[] data = new byte[1024];
                    // Data is copied in chunks of up to 1024 bytes until read returns -1; for a
                    // 2500-byte file the reads could return 1024, 1024 and 452.
                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }

                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved means only that the whole file is on disk; a failure in the MediaStore
                    // or ringtone steps below still leaves it true and reports success.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA,
                            k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                            false);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                    // Insert it into the database
                    Uri uri = MediaStore.Audio.Media
                            .getContentUriForPath(k.getAbsolutePath());
                    // insert returns the URI of the new MediaStore row, which is then passed on as
                    // the device's default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(manfromuncle.this,
                            RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                    // Catch any exceptions
                } finally {
                    try {
                        if (bout != null) bout.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (getit != null) getit.close();
                    } catch (Exception e) {
                    }
                    // A partial file is deleted only when the output was opened (bout set) but the
                    // copy did not finish; if the failure came before that, the file was never
                    // opened.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // The result is copied into a final local so the UI Runnable can read it and
                // choose which toast to show.
                final boolean ok = saved;
                // dialog box etc.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Close the dialog
                        try {
                            myPD.dismiss();
                            // Inform user
                            Toast.makeText(
                                    getApplicationContext(),
                                    ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            // Catch
                        }
                    }
                });
            }
        }.start();
    }
}
