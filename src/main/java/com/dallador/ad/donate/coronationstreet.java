/*
 * Builds the Coronation Street theme screen on the shared tvshows layout and hooks up five
 * buttons. Listen loads audioUri into a MediaPlayer on a worker thread, Bio shows the HTML summary
 * with a drawable, Save downloads audioUrl and sets it as the default ringtone, Watch moves to
 * coronationstreetwatch, and Stop halts playback. mp holds the only player and is assigned only on
 * the UI thread, with paused and held deferring the start of a player that finishes loading while
 * the screen is away. Load and save failures are logged with their exception before the user sees
 * a toast.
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
import java.io.InputStream;
import java.net.URL;

public class coronationstreet extends Activity {


    /**
     * Matched in onRequestPermissionsResult; an answer under any other code counts as a refusal.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    /**
     * Streamed by Listen; must name the same file as audioUrl, which Save downloads.
     */
    Uri audioUri = Uri.parse("http://media.example/coronationstreet.mp3");
    /**
     * Joined to the ringtones directory for the path written into the media store row, so it must
     * equal the last segment of ringtonePath, where the download actually lands.
     */
    String song = "coronationstreet.mp3";
    String IMGNAME= "coronationstreet";
    String audioUrl = ("http://media.example/coronationstreet.mp3");
    /**
     * Opening this path fails unless its directory is the one saveringtone creates first.
     */
    String ringtonePath = ("/storage/emulated/0/Download/audio/ringtones/coronationstreet.mp3");
    String artist = "Coronation Street";
    /**
     * Parsed with Html.fromHtml in the Bio dialog, so the tags and entities display as bold text,
     * line breaks and spaces.
     */
    String biodescription = ("<b>First Aired:</b>&nbsp; 1960 <br><br><b>Last Episode:</b> &nbsp;Still Runing<br><br><b>Summary:</b>&nbsp; The UK's longest-running TV soap, Coronation Street focuses on the everyday lives of working class people in Manchester, England.");

    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        Intent intent = new Intent(this, sixty.class);
        int dallador=0;
        // Finishing first closes this screen instead of leaving it below sixty on the back stack.
        finish();
        startActivityForResult(intent, dallador);
    }
    /**
     * Null until a Listen load succeeds and after onDestroy; the worker thread passes its player
     * here only through runOnUiThread.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    @Override protected void onResume() {
        super.onResume();
        paused = false;
        // held is raised only when a non-null player has just been stored in mp, so the start here
        // has that player to start.
        if (held) { held = false; mp.start(); }
    }

    @Override protected void onPause()
    {
        super.onPause();
        // While this is true, a completed load is held instead of started.
        paused = true;
        if(mp!=null){mp.stop();}
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // A load still running is not released here; its callback checks isDestroyed and frees the
        // player.
        if(mp!=null){mp.release(); mp=null;}
    }



    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);




        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The old player is stopped and freed before the new load begins.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // Not cancelable by default, and dismissed by the callback below on both success
                // and failure.
                final ProgressDialog myPD = ProgressDialog.show(coronationstreet.this, "Please wait...", "Loading the media file...", true);

                (new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create() prepares synchronously while the stream buffers, hence the
                            // worker thread. On failure it returns null.
                            created = MediaPlayer.create(coronationstreet.this, audioUri);

                        } catch (Exception e) {
                            // The exception is logged and created stays null, so the user gets the
                            // same toast as when create returns null.
                            Log.e("MP", "Could not load the media file", e);
                        }
                        // Final copy so the Runnable can capture it.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A failing dismiss is ignored so the player handling below still
                                // runs.
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    // The screen died during the load; freeing the player here
                                    // keeps it from being stored where nothing would release it.
                                    player.release();
                                } else {
                                    mp = player;
                                    // Example: the user leaves before loading ends; mp is set,
                                    // held turns true, and onResume starts playback on return.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }).start();
            };
        });




        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {

                final Dialog dialog = new Dialog(coronationstreet.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);

                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);


                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier finds the drawable by name at run time and returns 0 when none has
                // that name.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));

                dialog.show();

            };
        });



        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                // With the permission missing, requestPerms asks first and
                // onRequestPermissionsResult runs saveringtone after a grant.
                if(hasPermissions()){
                    saveringtone();
                } else{
                    requestPerms();

                }
            };
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stopped so the theme does not play under the video; finish before the start
                // keeps this screen off the back stack.
                if (mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(),coronationstreetwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });




        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops but keeps the player in mp; the next Listen press or onDestroy releases
                // it.
                if (mp != null) {
                    mp.stop();
                }
            };
        });


    }


    /**
     * False at the first permission not granted, true only when all are; the list has only the
     * storage write permission.
     */
    private boolean hasPermissions() {
        boolean granted = false;
        int res = 0;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return granted;
            }
        }
        granted = true;
        return granted;
    }



    private void requestPerms(){
        // Shows an explanation and asks the system only when OK is pressed; the other button just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // requestPermissions exists only from Android M; on older versions nothing
                        // is asked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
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
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
        // With no results at all, the answer stays a refusal.
        boolean allowed = grantResults.length > 0;

        switch (requestCode){
            case PERMS_REQUEST_CODE:
                // Example: {GRANTED, DENIED} makes allowed true after the first entry and false
                // after the second, and it stays false.
                for (int res : grantResults){
                    // allowed only if every requested permission was granted
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // not our request
                allowed = false;
                break;
        }

        if (allowed){
            //user granted all permissions we can perform our task.
            saveringtone();

        }
        else {
            // we will give warning to user that they haven't granted permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Shown only while the system would still offer a rationale; after the user picks
                // never to be asked again the refusal passes silently.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }








    /**
     * On a worker thread creates the ringtones directory, downloads audioUrl into ringtonePath,
     * records it in the media store as a ringtone and makes it the default, then dismisses the
     * progress dialog and reports on the UI thread.
     */
    private void saveringtone() {
        if (mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(coronationstreet.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        (new Thread() {
            public void run() {
                // Turns true as soon as the file is fully written, so an error in the media store
                // or ringtone step after it still reports success.
                boolean saved = false;
                // Stays null until the output file opens, which tells the catch whether any
                // partial file was created.
                FileOutputStream fos = null;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        // A false mkdirs throws, so the catch below handles it like any other
                        // failure.
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    URL u = new URL(audioUrl);
                    InputStream is = u.openStream();
                    BufferedInputStream dis = new BufferedInputStream(is);
                    try {

                        byte[] buffer = new byte[1024];
                        fos = new FileOutputStream(ringtonePath);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
                        try {

                            // Each read fills up to 1024 bytes and returns how many, or -1 at the
                            // end; only that many are written. A 2100-byte stream might arrive as
                            // 1024, 1024, 52, then -1.
                            int data = dis.read(buffer, 0, 1024);
                            while (data != -1) {
                                bos.write(buffer, 0, data);
                                data = dis.read(buffer, 0, 1024);

                            }
                        } finally {
                            // Closing bos flushes its remaining buffered bytes, and the finally
                            // does so even when a read or write throws.
                            bos.close();
                            fos.close();
                        }
                    } finally {
                        dis.close();
                    }
                    saved = true;


                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    // DATA ties the row to the file on disk; the flags mark it as a ringtone and
                    // nothing else.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // insert returns the new row's Uri, which the next line makes the default
                    // ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(coronationstreet.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e) {
                    Log.e("MP", "Saving the ringtone failed", e);
                    // A failure before the copy finished deletes the partial file, but only if fos
                    // shows the file was opened.
                    if (!saved && fos != null) new File(ringtonePath).delete();
                }
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // If dismiss throws, the toast below is skipped as well and the error
                            // is ignored.
                            myPD.dismiss();
                            if (done) {
                                Toast.makeText(getApplicationContext(), "The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }


}
