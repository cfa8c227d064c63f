/*
 * Runs one show's screen with five buttons. Listen prepares the theme from audioUri on a worker
 * thread and hands the MediaPlayer back to the UI thread. There it is stored in mediaPlayer and
 * started, or held if the screen is paused. onPause, onDestroy and the Listen, Watch, Stop, Back
 * and Download paths stop or release that shared player, and onResume starts a held one. Bio shows
 * the HTML description with a drawable found by name. Download needs storage permission: without
 * it requestPerms explains and asks, and onRequestPermissionsResult then calls saveringtone, which
 * copies audioUrl to ringtonePath, registers the file in MediaStore and makes it the default
 * ringtone.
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

public class dexter extends Activity {

    /**
     * Used as the log tag for the directory-creation error in saveringtone.
     */
    protected static final String TAG = null;
    /**
     * Same address as audioUrl. The player streams from this Uri while the ringtone download
     * reads the string, so change both together.
     */
    Uri audioUri = Uri.parse("http://media.example/dexter.mp3");
    /**
     * Joined to the ringtone directory to build k in saveringtone; it must equal the last segment
     * of ringtonePath so the MediaStore row points at the file just written.
     */
    String song = "dexter.mp3";
    /**
     * Looked up at run time with getIdentifier as a drawable name; a name with no matching
     * drawable yields 0 rather than an exception.
     */
    String IMGNAME = "dexter";
    /**
     * Read only by saveringtone, which opens it with URL.openStream.
     */
    String audioUrl = "http://media.example/dexter.mp3";
    /**
     * Opened with FileOutputStream, which truncates an existing file, so a second save overwrites
     * the first.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/dexter.mp3";
    /**
     * Used as the Bio dialog title and as both the TITLE and ARTIST columns of the MediaStore row.
     */
    String artist = "Dexter";
    /**
     * Rendered with Html.fromHtml, so markup such as b, br and &nbsp; is interpreted rather than
     * shown.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 2006 <br><br><b>Last Episode:</b> &nbsp;2013<br><br><b>Summary:</b>&nbsp; Dexter Morgan is a Forensics Expert, a loyal brother, boyfriend, and friend. That's what he seems to be, but that's not what he really is. Dexter Morgan is a Serial Killer that hunts the bad.";
    /**
     * Null until the first Listen tap. It is created on a worker thread, assigned on the UI thread
     * and stopped from the UI thread by each handler that leaves or changes playback.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops playback and replaces this screen with twothou; the player is released by onDestroy
     * after finish, not here.
     */
    @Override
    public void onBackPressed(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        Intent myIntent = new Intent(this, twothou.class);
        finish();
        startActivityForResult(myIntent, 0);
        return;
    }

    /**
     * held is set only right after mediaPlayer is assigned in the load callback, so mediaPlayer is
     * non-null when it is started here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mediaPlayer.start(); }
    }

    /**
     * While paused is true, a player that finishes loading is held instead of started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Releasing here frees the native player; a load that completes after this sees isDestroyed
     * and releases its own player instead of storing it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Log.d("MP", "ONCLICK");
                // The indeterminate dialog stays up until the UI-thread callback below dismisses
                // it, whether or not loading succeeded.
                final ProgressDialog myPD = ProgressDialog.show(dexter.this, "Please wait...","Loading the media file...", true);

                new Thread() {
                    @Override
                    public void run() {
                        MediaPlayer created = null;
                        try{ Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares the stream synchronously, so it runs off
                            // the UI thread. On failure it returns null, and the user is told
                            // below.
                            created = MediaPlayer.create(dexter.this, audioUri);}catch(Exception e) {}
                        // Copied into a final local so the Runnable below can capture it.
                        final MediaPlayer player = created;
                        // The fields, dialog and toast are touched only on the UI thread, so
                        // mediaPlayer, paused and held need no locking.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try{
                                    // Any exception from dismiss is ignored so the player is still
                                    // handled below.
                                    myPD.dismiss();}catch(Exception e) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mediaPlayer = player;
                                    // Example: the user taps Listen and leaves before loading
                                    // ends; onPause sets paused, this sets held, and the next
                                    // onResume starts the player.
                                    if (paused) held = true; else mediaPlayer.start();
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
                Dialog d = new Dialog(dexter.this);
                d.setContentView(R.layout.message);
                d.setTitle(artist);
                TextView tv = d.findViewById(R.id.text);
                // Turns the markup in biodescription into styled text for the TextView.
                Spanned text = Html.fromHtml(biodescription);
                tv.setText(text);
                ImageView iv = d.findViewById(R.id.image);
                iv.setImageResource(getResources().getIdentifier(
                        IMGNAME, "drawable", getPackageName()));

                d.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves at once when storage permission is already granted; otherwise the save
                // runs later from onRequestPermissionsResult.
                if (hasPermissions())
                {
                    saveringtone();
                }
                else
                {
                    requestPerms();
                }
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only stops the player; onDestroy releases it once finish takes effect.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                Intent myIntent = new Intent(v.getContext(), dexterwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        // Stops but keeps the player; only a new Listen tap or onDestroy releases it.
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        });
    }

    /**
     * Returns true only if every permission in the array is granted, stopping at the first denial;
     * with this single entry it is that one check.
     */
    private boolean hasPermissions(){
        boolean res = false;
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms) == PackageManager.PERMISSION_GRANTED;
            if (!res)
                break;
        }
        return res;
    }

    /**
     * Matched in onRequestPermissionsResult; results for any other code are treated as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Shows an explanation first; pressing OK asks the system only on API 23 and above, and below
     * that no request is made.
     */
    private void requestPerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                });
        builder.show();
    }

    /**
     * Runs after the system prompt. The save starts only when this screen's request code comes
     * back and grantResults is non-empty with no denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, which Android returns when the request is interrupted, starts
        // allowed as false. For example, {GRANTED} gives true, {DENIED} gives false and {} gives
        // false.
        boolean allowed = grantResults.length > 0;

        switch (requestCode){

            case PERMS_REQUEST_CODE:

                for (int res : grantResults){
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }

                break;
            default:
                allowed = false;
                break;
        }

        if (allowed){
            saveringtone();
        } else {
            // shouldShowRequestPermissionRationale returns false after a denial with
            // do-not-ask-again, so in that case no toast appears.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Stops playback, then downloads on a worker thread so the network and file work stay off the
     * UI thread, and reports the outcome back on the UI thread.
     */
    private void saveringtone()
    {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(dexter.this, "Please wait...","Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            @Override
            public void run() {
                // The streams are declared outside try so finally can close them. saved marks
                // whether the file copy finished.
                BufferedInputStream ref = null;
                BufferedOutputStream bref = null;
                boolean saved = false;
                try{

                    // Same directory as in ringtonePath and k. The three paths are separate
                    // literals and must change together.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs also creates missing parent folders; a failure throws into the catch
                    // below and the user sees the failure toast.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    URL urlterm = new URL(audioUrl);
                    ref = new BufferedInputStream(urlterm.openStream());
                    FileOutputStream sref = new FileOutputStream(ringtonePath);
                    bref = new BufferedOutputStream(sref, 1024);
                    // Copies in chunks of at most 1024 bytes until read returns -1. For example, a
                    // 2500-byte file reads 1024, 1024 and 452, then -1.
                    byte[] data= new byte[1024];
                    int x = ref.read(data,0,1024);
                    while (x != -1){
                        bref.write(data,0,x);
                        x= ref.read(data,0,1024);
                    }
                    // Closing the buffered stream flushes its last bytes before saved is set.
                    bref.close();
                    ref.close();
                    sref.close();
                    // saved covers only the file copy; the MediaStore and ringtone steps below do
                    // not change it.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones",song);

                    ContentValues values = new ContentValues();
                    // DATA holds the absolute path of the written file so MediaStore can find it.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // The four flags list the sound among ringtones only, not among notifications,
                    // alarms or music.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

//Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    // Makes the inserted row the phone's default ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(dexter.this, RingtoneManager.TYPE_RINGTONE,newUri);

                }catch (Exception e) {} finally {
                    try { if (bref != null) bref.close(); } catch (Exception e) {}
                    try { if (ref != null) ref.close(); } catch (Exception e) {}
                    // A non-null bref means the output file was opened, so a copy that did not
                    // finish leaves no partial file behind.
                    if (!saved && bref != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            myPD.dismiss();

                            // The message depends only on ok, the outcome of the file copy.
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",Toast.LENGTH_LONG).show();
                        }catch(Exception e) {}
                    }
                });

            }
        }.start();

    }
}
