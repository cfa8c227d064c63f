/*
 * Screen for one TV theme. It streams the theme's mp3 through a MediaPlayer, shows a bio dialog,
 * downloads the mp3 to shared storage and registers it as the default ringtone, and opens the
 * matching video screen. Loading and saving run on background threads and hand their results back
 * to the UI thread with runOnUiThread, which is where the mp field and the paused and held flags
 * are read and written. The lifecycle methods stop or release mp, and paused and held make a
 * player that finishes loading in the background start only after onResume. The download button
 * saves at once if the storage permission is held; otherwise it goes through a rationale dialog
 * and the system request, whose answer arrives in onRequestPermissionsResult.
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class swat extends Activity {

    protected static final String TAG = null;
    /**
     * Request code sent by requestPerms and matched in onRequestPermissionsResult; a result
     * carrying any other code is treated as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Same mp3 as audioUrl. This Uri is streamed by the listen button, and the string is
     * downloaded by saveringtone, so change both together.
     */
    Uri audioUri = Uri.parse("http://media.example/swat.mp3");

    /**
     * File name for the MediaStore entry. saveringtone joins it to the ringtones directory, so it
     * must equal the last part of ringtonePath.
     */
    String song = "swat.mp3";
    /**
     * Drawable name resolved at runtime with getIdentifier for the bio image, so a drawable with
     * exactly this name must exist.
     */
    String IMGNAME= "swat";
    String audioUrl = "http://media.example/swat.mp3";
    /**
     * Target of the download. A partly written file here is deleted when the copy fails.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/swat.mp3";

    /**
     * Used as the bio dialog title and as both the TITLE and ARTIST of the ringtone entry.
     */
    String artist = "S.W.A.T.";
    /**
     * Rendered by Html.fromHtml in the bio dialog, so the tags and &nbsp; entities are interpreted
     * rather than shown.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1975 <br><br><b>Last Episode:</b> &nbsp;1976<br><br><b>Summary:</b>&nbsp; The missions of a major city's police department's Special Weapons and Tactics unit.";


    /**
     * Null until the first listen. It is set on the UI thread and stopped from
     * UI-thread handlers.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        // This screen is replaced by seventythree instead of returning to whatever started it. The
        // class defines no onActivityResult, so request code 0 is never read.
        Intent intent = new Intent(swat.this, seventythree.class);
        final int result = 0;
        swat.this.finish();
        swat.this.startActivityForResult(intent, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only true when a player arrived while paused, so mp is non-null here. paused is
        // cleared first so that a load finishing after this starts directly.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting paused makes a load that completes while the screen is hidden wait in held
        // instead of playing.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            // Nulling mp matters because a load still in flight checks isDestroyed() and releases
            // its own player rather than touching this field.
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // REQUEST NO TITLE //
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, otherwise Android rejects the
        // feature request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);


        Button listen = this.findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Any earlier player is stopped and released first, so repeated clicks never leave
                // two themes playing or leak a native player.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                Log.d("MP", "ONCLICK");
                // The dialog is indeterminate and is dismissed by the UI-thread callback whatever
                // the outcome.
                final  ProgressDialog myPD = ProgressDialog.show(swat.this, "Please wait...", "Loading the media file...", true);
                Thread thread = new Thread(){
                    @Override
                    public void run(){
                        MediaPlayer created = null;
                        try{
                            Log.d("MP", "STARTING");

                            // If create fails it returns null and nothing is started. The dialog
                            // below is dismissed either way.
                            created = MediaPlayer.create(swat.this, audioUri);

                        } catch (Exception ex){
                        }
                        // The result is copied into a final local so the anonymous Runnable can
                        // capture it.
                        final MediaPlayer player = created;
                        //Dismiss the progress dialog, then start playback
                        runOnUiThread(new Runnable() {

                            public void run() {

                                try{
                                    myPD.dismiss();
                                } catch (Exception ex){
                                }
                                // Three outcomes: no player gives a toast; a screen destroyed
                                // during loading gives a player that is released here because
                                // onDestroy has already run; otherwise the player is adopted into
                                // mp.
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
                };
                thread.start();

            }
        });



        Button bio = this.findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(swat.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                // set the custom dialog components - text and image
                TextView text = dialog.findViewById(R.id.text);
                Spanned result = Html.fromHtml(biodescription);
                text.setText(result);
                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier returns 0 when no drawable has the name IMGNAME.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));

                dialog.show();

            }
        });


        Button download = this.findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // With the permission already granted the save starts immediately; otherwise
                // saving resumes only if the user grants it in onRequestPermissionsResult.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }

            }
        });




        Button watch = this.findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                if (mp != null) {
                    // Playback is stopped before leaving, because this activity finishes and
                    // swatwatch's back button starts a fresh swat.
                    mp.stop();
                }
                Intent myIntent = new Intent(view.getContext(), swatwatch.class);
                final int result = 0;
                swat.this.finish();
                swat.this.startActivityForResult(myIntent, result);

            }
        });





        Button stop = this.findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {


                if (mp != null) {
                    // Only stops playback. The player stays in mp so that onDestroy or the next
                    // listen click releases it.
                    mp.stop();
                }

            }
        });



    }


    private boolean hasPermissions() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (String perms : permissions) {
            // Returns false at the first permission not granted; with one entry this is a single
            // check.
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
    private void requestPerms() {
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String[] permissions = new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // Runtime requests exist only from API 23, so on older versions OK
                            // just closes the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissions,PERMS_REQUEST_CODE);
                            }

                        }
                    }).setNegativeButton(" ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int id){
                }
            });
            builder.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as in a cancelled request, starts allowed as false, so it counts
        // as a denial. For example, {GRANTED} keeps it true and saves, while {DENIED} turns it
        // false.
        boolean allowed = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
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
                // This returns false once the user has picked "don't ask again", so in that case
                // the denial shows no toast.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void saveringtone() {


        // Playback is stopped so the stream does not keep playing during the download.
        if (mp != null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        final  ProgressDialog myPD = ProgressDialog.show(swat.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        // Network and file I/O run off the UI thread, since network access on the main thread
        // throws on Android.
        Thread thread = new Thread(){
            @Override
            public void run(){
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    // This directory must stay the parent of ringtonePath and match the one used
                    // for k.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            // Throwing sends control to the empty catch with saved still false, so
                            // the user sees the failure toast.
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    URL u = new URL(audioUrl);
                    getit = new BufferedInputStream(u.openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit,1024);
                    byte[] data = new byte[1024];
                    // read returns -1 at end of stream, and only the count actually read is
                    // written. A 2500-byte file goes through as 1024, 1024 and 452 bytes.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1)
                    {
                        bout.write(data,0,readed);
                        readed = getit.read(data,0,1024);
                    }
                    // Closing bout flushes its 1024-byte buffer into saveit before saved is set.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved turns true as soon as the file is complete. A later failure in the
                    // MediaStore insert or the ringtone step still reports success and keeps the
                    // file.
                    saved = true;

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
                    // getContentUriForPath chooses the internal or external audio table from the
                    // file path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    // make the saved file the default ringtone
                    RingtoneManager.setActualDefaultRingtoneUri(swat.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception ex){
                } finally {
                    // A second close covers an exception thrown mid-copy. Errors are swallowed so
                    // that cleanup and the UI callback still run.
                    try { if (bout != null) bout.close(); } catch (Exception ex){ }
                    try { if (getit != null) getit.close(); } catch (Exception ex){ }
                    // bout is non-null only once the output file has been opened, so a file is
                    // deleted only when this run created it.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // A final copy of saved for the UI Runnable, which picks the success or failure
                // toast from it.
                final boolean ok = saved;
                //Dismiss the progress dialog when saving is finished
                runOnUiThread(new Runnable() {

                    public void run() {
                        try{
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception ex){
                        }

                    }
                });
            }
        };
        thread.start();

    }



}
