/*
 * Shows one TV show's screen whose buttons stream its theme audio, open a details dialog, save the
 * theme as the device ringtone, switch to the video screen or stop playback. The handlers and
 * lifecycle methods share one MediaPlayer field. It is created on a background thread when Listen
 * is pressed, assigned on the UI thread, stopped on pause and released on destroy. The save path
 * checks storage permission, asks for it when needed and continues from
 * onRequestPermissionsResult. saveringtone then downloads and registers the file on a worker
 * thread and reports through a toast.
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

public class allinthefamily extends Activity {
    protected static final String TAG = null;
    /**
     * Null until a Listen load succeeds. It is only assigned on the UI thread, where every other
     * access happens too.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * The download in saveringtone opens the same address as a literal string, so both places must
     * change together.
     */
    Uri audioUri = Uri.parse("http://media.example/AllintheFamily.mp3");
    /**
     * Marks the storage request; results carrying any other code are treated as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    @Override
    public void onBackPressed()
    {
        // Stops any playing theme; onDestroy releases the player afterward.
        if (mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(this, seventy.class);
        // Finishes this screen and then starts the list screen, so the two are not stacked.
        this.finish();
        this.startActivityForResult(myIntent, 0);

    }

    @Override
    protected void onDestroy() {
        // Here the player is released after super.onDestroy. Setting the field to null keeps the
        // later null checks away from a released player.
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Starts a player that loaded while the screen was paused. The load callback sets held and
        // mp together, so mp is set whenever held is true.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopping, so a load that finishes in the background from now on waits instead
        // of playing.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen settings must be applied before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops and releases any earlier player, so repeated presses never leave an older
                // one playing.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // The modal spinner stays up while the blocking MediaPlayer.create runs on a
                // worker thread.
                final ProgressDialog myPD = ProgressDialog.show(allinthefamily.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{
                            Log.d("MP", "STARTING");
                            // A null return or a thrown exception both leave created null, and
                            // both lead to the failure toast.
                            created = MediaPlayer.create(allinthefamily.this, audioUri);
                        }catch (Exception e) {
                        }
                        final MediaPlayer player = created;
                        // The handover runs on the UI thread, so mp, paused and held change only
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // An error while dismissing is ignored, so the player is still
                                // handled below.
                                try {
                                    myPD.dismiss();
                                }
                                catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // If the screen is paused, playback is deferred to onResume.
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
                // Each press builds a new dialog from the message layout, with HTML-styled details
                // and the show's image.
                final Dialog dialog = new Dialog(allinthefamily.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("All in the Family");
                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(
                        "<b>First Aired:</b>&nbsp; 1971 <br><br><b>Last Episode:</b> &nbsp;1979<br><br><b>Summary:</b>&nbsp; A working class bigot constantly squabbles with his family over the important issues of the day."
                );
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.allinthefamily);
                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Saves at once when storage access is granted. Otherwise the request dialog is
                // shown, and onRequestPermissionsResult continues the save.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }


            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Audio is stopped before this screen finishes and the video screen opens.
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(view.getContext(), allinthefamilywatch.class);
                allinthefamily.this.finish();
                allinthefamily.this.startActivityForResult(myIntent, 0);
            }

        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops without releasing; the next Listen press releases the player and loads a
                // new one.
                if (mp != null) {
                    mp.stop();
                }
            }
        });


    }
    /**
     * Gives false as soon as a listed permission is missing and true after a granted one. With one
     * entry, it reports whether storage write access is granted.
     */
    private boolean hasPermissions(){
        boolean allpermission = false;

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perms : PERMISSIONS){
            if(checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            allpermission = true;
        }
        return allpermission;
    }

    private void requestPerms() {
        // Shows why storage access is needed. OK then requests it on API 23 and above and does
        // nothing on older versions.
        AlertDialog.Builder builder = new AlertDialog.Builder(allinthefamily.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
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
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // A cancelled request with an empty result array starts as false and is never saved.
        boolean pass = grantResults.length > 0;

        switch(permsRequestCode){
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    // every requested permission must be granted
                    pass = (pass && res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            // Codes other than PERMS_REQUEST_CODE always fail.
            default:
                pass = false;
                break;
        }

        if(pass){
            saveringtone();
        } else {
            // On failure, the toast shows only when the platform reports that a rationale should
            // be shown. A permanent denial makes that false, so no message appears.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                Toast.makeText(allinthefamily.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fetches the theme into a fixed folder on a worker thread, adds it to MediaStore as a
     * ringtone, sets it as the default ringtone and then shows the outcome on the UI thread.
     */
    private void saveringtone() {
        if (mp != null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(allinthefamily.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                boolean saved = false;
                FileOutputStream saveit = null;
                try{
                    // Missing folders are created with their parents. If that fails, the
                    // IOException goes to the catch before any file exists.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }


                    // The input is opened outside the inner try, so if it fails to open there is
                    // no file to close or delete.
                    BufferedInputStream getit = new BufferedInputStream(new URL("http://media.example/AllintheFamily.mp3").openStream());
                    BufferedOutputStream bout = null;
                    try {
                        saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/AllintheFamily.mp3");
                        bout = new BufferedOutputStream(saveit, 1024);
                        byte[] data = new byte[1024];

                        // Writes exactly the count each read returns, up to 1024 bytes. Reads of
                        // 1024, 1024 and 452 bytes followed by -1 put 2500 bytes into the file.
                        int readed = getit.read(data,0,1024);

                        while(readed != -1)
                        {
                            bout.write(data,0,readed);
                            readed = getit.read(data,0,1024);
                        }
                    } finally {
                        // Closing bout also closes saveit beneath it; saveit is closed directly
                        // only if wrapping it failed. The nested finally closes the download
                        // stream even when closing the file throws.
                        try {
                            if (bout != null) {
                                bout.close();
                            } else if (saveit != null) {
                                saveit.close();
                            }
                        } finally {
                            getit.close();
                        }
                    }
                    // Reached only after the file is fully written and closed. Errors in the
                    // MediaStore steps below still leave the toast reporting success.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", "AllintheFamily.mp3");

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "All in the Family");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "All in the Family");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // Chooses the internal or external audio table by the file's path before
                    // inserting the row.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

                    Uri newUri = allinthefamily.this.getContentResolver().insert(uri, values);

                    // The inserted row becomes the device's default ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(allinthefamily.this, RingtoneManager.TYPE_RINGTONE, newUri);


                }catch (Exception e) {
                    // A copy that failed leaves a partial file, which is removed when it had been
                    // opened and saved is still false. Errors after saved was set keep the file.
                    if (!saved && saveit != null) new File("/storage/emulated/0/Download/audio/ringtones/AllintheFamily.mp3").delete();
                }
                final boolean ok = saved;
                // The result is shown on the UI thread, where the dialog and toast belong.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            if (ok) {
                                Toast.makeText(getApplicationContext(),"The ringtone has been saved, please select it in your phones settings." , Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e) {
                        }
                    } }); }}.start(); }

}
