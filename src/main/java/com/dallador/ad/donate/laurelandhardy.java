/*
 * Shows the Laurel and Hardy theme screen: listen streams the theme, bio opens a dialog, download
 * saves the theme as the default ringtone, watch opens the video screen, and stop halts playback.
 * The show-specific text, image name, addresses and paths are kept in fields, and the methods read
 * those fields. Slow work runs on a new thread and returns through runOnUiThread, so mp is only
 * written on the main thread. The paused and held flags decide whether a freshly loaded player
 * starts now or on resume. Saving first passes the permission check, or the explanation dialog and
 * onRequestPermissionsResult.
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

public class laurelandhardy extends Activity {
    /**
     * Current player, or null when none is loaded. It is assigned only on the main thread.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Log tag used when the ringtone folder cannot be created.
     */
    protected static final String TAG = null;


    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(laurelandhardy.this, sixty.class);
        laurelandhardy.this.finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        // Clears paused before the held check, so a player that loaded while paused starts now.
        // held is set only right after mp is assigned.
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        // Marks the screen as paused so that a player which finishes loading from now on waits in
        // held instead of starting.
        super.onPause();
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * audioUri and audioUrl hold the same address. Playback uses one and the download uses
     * the other, so change both together.
     */
    Uri audioUri=Uri.parse("http://media.example/laurelandhardy.mp3");
    /**
     * Must equal the file name at the end of ringtonePath, because k rebuilds the path from the
     * folder and song.
     */
    String song = "laurelandhardy.mp3";
    /**
     * Drawable name looked up at runtime in the bio dialog. getIdentifier returns 0 when no
     * drawable has this name.
     */
    String IMGNAME = "laurelandhardy";
    String audioUrl = "http://media.example/laurelandhardy.mp3";
    /**
     * File the download writes to, and the file deleted when a copy fails partway.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/laurelandhardy.mp3";
    /**
     * Used as the bio dialog title and as both TITLE and ARTIST of the media entry, so it is the
     * name the ringtone list shows.
     */
    String artist = "Laurel and Hardy Cartoon";
    /**
     * HTML parsed by Html.fromHtml in the bio dialog: bold labels, line breaks and non-breaking
     * spaces.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1966 <br><br><b>Last Episode:</b> &nbsp;unknown<br><br><b>Summary:</b>&nbsp; The animated adventures of Laurel and Hardy.";

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
    // Perform action on clicks
                if (mp != null) {
                    // Stops and releases a player left from an earlier click so two players never
                    // overlap or leak.
                    mp.stop();
                    mp.release();
                    mp = null;
                }
        Log.d("MP", "ONCLICK");

        // The last argument makes the spinner indeterminate. The dialog stays up until the
        // main-thread step dismisses it.
        final ProgressDialog myPD = ProgressDialog.show(
                laurelandhardy.this, "Please wait...", "Loading the media file...",true);

        // MediaPlayer.create prepares the source synchronously and can block on the network, so it
        // runs off the main thread.
        new Thread() {
            @Override
            public void run(){

        MediaPlayer created = null;
        try{
            Log.d("MP", "STARTING");
            // create returns null when the source cannot be prepared. The dialog is still
            // dismissed and the user is told.
            created=MediaPlayer.create(laurelandhardy.this, audioUri);


        } catch(Exception e) {}
        // An exception also leaves created null. The final copy lets the runnable below read it.
        final MediaPlayer player = created;

                laurelandhardy.this.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                try {
                    myPD.dismiss();
                } catch (Exception e2) {}
                // A player that arrives after onDestroy is released at once, since nothing else
                // would free it. Otherwise it becomes mp and starts, or waits in held while the
                // screen is paused.
                if (player == null) {
                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                } else if (isDestroyed()) {
                    player.release();
                } else {
                    mp = player;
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
                // Builds a fresh dialog on each click, filling the title, styled text and image
                // from the fields above.
                Dialog d = new Dialog(laurelandhardy.this);

                d.setContentView(R.layout.message);
                d.setTitle(artist);

                TextView text = d.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);

                ImageView image = d.findViewById(R.id.image);
                int identifier = getResources().getIdentifier(IMGNAME, "drawable", getPackageName());
                image.setImageResource(identifier);
                d.show();
            }
        });




        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves at once when storage write access is granted. Otherwise it explains and
                // asks, and onRequestPermissionsResult resumes the save.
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

                // Stops the audio so it does not keep playing under the video, then replaces this
                // screen with laurelandhardywatch.
                if (mp != null) {
                    mp.stop();
                }
        Intent myIntent = new Intent(v.getContext(), laurelandhardywatch.class);
        laurelandhardy.this.finish();
        startActivityForResult(myIntent, 0);
            }


        });


        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
    // Perform action on clicks
                if (mp != null) {
                    // Only stops. mp stays assigned until the next listen click or onDestroy
                    // releases it.
                    mp.stop();
                }

            }
    });




    }

    /**
     * Any permission in perms that is not granted makes the answer false. With one entry, this is
     * just whether the write permission is granted.
     */
    private boolean hasPermissions() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int res = 0;
        boolean allowed = true;
        for (String perm : perms){
            res = checkCallingOrSelfPermission(perm);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                allowed = false;
            }
        }
        return allowed;
    }

    private void requestPerms(){

        // Explains before the system prompt. OK requests the permission only on API 23 and up; on
        // older versions it does nothing more. The single-space negative button just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                            requestPermissions(perms, PERMS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // User cancelled the dialog
                    }
                });
        builder.show();
    }

    /**
     * Request code shared by requestPermissions and the switch below. Any other code is treated as
     * denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Saves once every requested permission is granted. An empty grantResults counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Example: grantResults {GRANTED} keeps allowed true and the save runs. {GRANTED, DENIED}
        // turns it false at the second element.
        boolean allowed = grantResults.length > 0;

        switch(requestCode){

            case PERMS_REQUEST_CODE:

                for (int res : grantResults){
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }

                break;

            default:

                allowed = false;
                break;
        }

        if (allowed){
            saveringtone();
            //user granted all permissions we can perform our task.


        }
        else {
            // The rationale check is false once the user chose not to be asked again, so a
            // permanent denial shows no toast.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }


    /**
     * Stops playback and shows a progress dialog. A new thread then downloads audioUrl to
     * ringtonePath, registers the file with MediaStore and sets it as the default ringtone. The
     * toast reports only whether the file was written; a registration failure still reads as
     * saved.
     */
    private void saveringtone() {

        if (mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");

        final ProgressDialog myPD = ProgressDialog.show(
                laurelandhardy.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....",true);



        new Thread() {
            @Override
            public void run(){

                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {

                    // A failed mkdirs throws into the catch, leaving saved false and no output
                    // file opened.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    if(!sddir.exists()) {
                        //if folder does not exist
                        if(!sddir.mkdirs()){
                            //if you cannot make folder
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }


                    getit = new BufferedInputStream(new URL(audioUrl).openStream());




                    FileOutputStream saveit = new FileOutputStream(ringtonePath);

                    bout = new BufferedOutputStream(saveit, 1024);

                    // Copies in 1024-byte chunks until read returns -1, writing only the readed
                    // bytes. Example: a 2500-byte file reads as 1024, 1024, 452, then -1.
                    byte[] data = new byte[1024];

                    int readed = getit.read(data, 0, 1024);

                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes its buffer into the file before saved is set, so a
                    // flush failure still counts as not saved.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;



                    // Must name the same file as ringtonePath, or the media entry points
                    // elsewhere.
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

//Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // getContentUriForPath picks the external or internal audio table from where
                    // the path lies. The returned row Uri becomes the default phone ringtone.
                    Uri newUri = laurelandhardy.this.getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(laurelandhardy.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch(Exception e) {
                } finally {
                    try {
                        // Closes both streams again in case the copy stopped early, ignoring close
                        // errors.
                        if (bout != null) bout.close();
                    } catch (Exception e) {}
                    try {
                        if (getit != null) getit.close();
                    } catch (Exception e) {}
                    // The partial file is deleted only when the copy did not finish and bout was
                    // opened, meaning ringtonePath had been created.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Copied to a final local so the main-thread runnable can read it.
                final boolean ok = saved;
//USED TO SHOW PROGRESS DIALOG AND DISMISS IT.//


                laurelandhardy.this.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                try {
                    // Dismiss and toast share one guard, so if dismissing throws, the result toast
                    // is skipped too.
                    myPD.dismiss();
                    Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                } catch (Exception e2) {}
            }
        });
            }
        }.start();



    }



}
