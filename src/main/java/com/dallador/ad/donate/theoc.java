/*
 * Presents one show's page: its buttons stream the theme song, open an HTML bio dialog with a
 * picture, save the theme as the default ringtone, stop playback, or switch to the show's video
 * screen. The audio load and the ringtone download each run on a new background thread while a
 * progress dialog shows, then report back through runOnUiThread. As a result, mp, paused and held
 * are only touched on the UI thread. The download is gated on the storage write permission,
 * requested through an explanation dialog and finished in the permission callback.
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

public class theoc extends Activity {
    protected static final String TAG = null;
    /**
     * The listen button streams this address. audioUrl holds the same address for the
     * download.
     */
    Uri audioUri = Uri.parse("http://media.example/theoc.mp3");
    /**
     * Combined with the ringtones directory to rebuild the saved file's path for the MediaStore
     * row; it matches the tail of ringtonePath.
     */
    String song = "theoc.mp3";
    String audioUrl = "http://media.example/theoc.mp3";
    /**
     * Must stay inside the directory saveringtone creates, or opening the output file fails.
     */
    String ringtonePath ="/storage/emulated/0/Download/audio/ringtones/theoc.mp3";
    /**
     * Serves as the bio dialog title and as both title and artist of the stored ringtone.
     */
    String artist = "The O.C.";
    String biodescription = "<b>First Aired:</b>&nbsp; 2003 <br><br><b>Last Episode:</b> &nbsp;2007<br><br><b>Summary:</b>&nbsp; A troubled youth becomes embroiled in the lives of a close-knit group of people in the wealthy, upper-class neighborhood of Newport Beach, Orange County, California.";
    /**
     * Set and stopped on the UI thread. It stays null until the first
     * listen click.
     */
    MediaPlayer mp=null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops audio, closes this screen and returns to twothouthree with request code 0.
     */
    @Override
    public void onBackPressed()
    {
        if(mp!=null){mp.stop();}
        Intent intent = new Intent(this,twothouthree.class);
        int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only true when a player finished loading during a pause; that player is started
        // here once and the flag cleared.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if(mp!=null){mp.stop();}
    }

    @Override
    protected void onDestroy() {
        // Releases the player; a load that completes after this is caught by isDestroyed in the
        // listen callback, which releases its own player.
        if(mp!=null){mp.release(); mp = null;}
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen=findViewById(R.id.listen);
        listen.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Each click releases the previous player and creates a fresh one
                                // rather than restarting the old one.
                                if(mp!=null){mp.release(); mp = null;}
                                Log.d("MP", "ONCLICK");

                                final ProgressDialog myPD = ProgressDialog.show(theoc.this, "Please wait...", "Loading the media file...", true);

                                // MediaPlayer.create prepares the stream before returning, so it
                                // runs off the UI thread; every click starts another thread.
                                new Thread() {
                                    public void run() {
                                        MediaPlayer created = null;
                                        try{
                                            Log.d("MP", "STARTING");
                                            // create returns null when the source cannot be
                                            // prepared; the user is then told.
                                            created = MediaPlayer.create(theoc.this, audioUri);
                                        } catch (Exception e) { }
                                        final MediaPlayer player = created;

                                        // The result goes back to the UI thread so the fields are
                                        // only changed there.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                try{
                                                    myPD.dismiss();
                                                } catch (Exception e) { }
                                                // No player shows a toast, a destroyed screen gets
                                                // the new player released instead of kept, and
                                                // otherwise the player is stored in mp.
                                                if (player == null) {
                                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                                } else if (isDestroyed()) {
                                                    player.release();
                                                } else {
                                                    mp = player;
                                                    // While paused, held defers the start to onResume.
                                                    if (paused) held = true; else mp.start();
                                                    Log.d("MP", "STARTED");
                                                }
                                            }
                                        });
                                    }
                                }.start();

                            }
                        }
                );

        Button bio=findViewById(R.id.bio);
        bio.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Dialog dialog = new Dialog(theoc.this);
                                dialog.setContentView(R.layout.message);
                                dialog.setTitle(artist);

                                TextView text = dialog.findViewById(R.id.text);
                                // Html.fromHtml turns the bold tags, spaces and breaks into styled
                                // text.
                                CharSequence styledText = Html.fromHtml(biodescription);
                                text.setText(styledText);
                                ImageView image = dialog.findViewById(R.id.image);
                                // Uses the drawable resource directly rather than a name looked up
                                // at run time.
                                image.setImageResource(R.drawable.theoc);
                                dialog.show();

                            }
                        }
                );

        Button download=findViewById(R.id.download);
        download.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Saving needs storage write access; when it is missing, the
                                // dialog and the permission callback lead to saveringtone after a
                                // grant.
                                if(hasPermissions()){saveringtone();}else{requestPerms();}
                            } }
                );//end download ringtone

        Button watch=findViewById(R.id.watch);
        watch.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Stops audio before closing this screen and opening theocwatch.
                                if(mp!=null){mp.stop();}
                                Intent myIntent = new Intent(v.getContext(),theocwatch.class);
                                finish();
                                startActivityForResult(myIntent, 0);

                            }
                        }
                );

        Button stop=findViewById(R.id.stop);
        stop.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Stops only; the player stays in mp until the next listen click
                                // or onDestroy.
                                if(mp!=null){mp.stop();}
                            }
                        }
                );


    }//END ON CREATE

    /**
     * Gives false at the first permission not granted; with one entry, it tells whether storage
     * writing is allowed.
     */
    private boolean hasPermissions(){
        int res = 0;
        //string array of permissions,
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
        AlertDialog.Builder builder = new AlertDialog.Builder(theoc.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // requestPermissions exists only from Android M on; earlier versions just
                        // close the dialog on OK.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    //request permission callback
    private static final int PERMS_REQUEST_CODE = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request arrives as an empty array, leaving res false so nothing is saved.
        boolean res = grantResults.length > 0;
        switch (requestCode){
            // Each result is ANDed in: {GRANTED} stays true, while {DENIED} or {GRANTED, DENIED}
            // ends false.
            case PERMS_REQUEST_CODE:
                for (int result : grantResults){
                    //clear it if
                    //any 'results' aren't 0
                    res = (res && result==PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // Request codes this screen did not issue never lead to a save.
                res = false;
                break;
        }
        if (res){
            saveringtone();
        } else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This is false once the user asked not to be asked again, so the toast only
                // follows an ordinary denial.
                boolean showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (showRationale) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void saveringtone(){
        //stop playback
        if(mp!=null){mp.stop();}
        Log.d("MP", "ONCLICK");
        // Dismissed by the runnable posted after the download, whatever its outcome.
        final ProgressDialog myPD = ProgressDialog.show(theoc.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    // Same directory as ringtonePath and k below.
                    File sddir = new File ("/storage/emulated/0/Download/audio/ringtones");
                    // FileOutputStream cannot open a file in a missing directory, so it is made
                    // first; a failed mkdirs throws and skips the copy.
                    if (!sddir.exists()) //create path if necessary
                    {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // A failed connection goes straight to the catch before any file is opened.
                    getit = new BufferedInputStream(
                            new URL(
                                    audioUrl
                            )
                                    .openStream()
                    );
                    // Opening truncates any earlier copy; after bout wraps it, finally counts the
                    // file as present.
                    FileOutputStream saveit =new  FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(
                            saveit, 1024
                    );
                    byte[] data = new byte[1024];
                    // Reads up to 1024 bytes at a time until -1 and writes exactly the count read;
                    // a 3000-byte file might arrive as 1024, 1024 and 952.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1)
                    {
                        bout.write(data,0,readed);
                        readed = getit.read(data,0,1024);
                    }
                    bout.close();
                    getit.close();
                    saveit.close();
                    // True once the file is complete, even if registering it with MediaStore then
                    // fails, so the success toast still shows.
                    saved = true;

                    File k = new File ("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // Only the ringtone flag is set, so the entry is not offered as music, alarm
                    // or notification.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // insert returns the URI of the new audio row, which the next call makes the
                    // default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(theoc.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) { } finally {
                    // Each close has its own try so one failure does not skip the other.
                    try{ if (bout != null) bout.close(); } catch (Exception e) { }
                    try{ if (getit != null) getit.close(); } catch (Exception e) { }
                    // A copy that failed after the output was opened leaves a partial file, which
                    // is removed here.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Wrapped in a try so an exception from dismiss or the toast, as when the
                        // screen is already gone, stays inside the callback.
                        try{
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) { }
                    }
                });
            }
        }.start();
    }
}//END CLASS
