/*
 * Shows one TV show's page, from which the user can stream its theme, open a bio dialog, save the
 * theme as the ringtone, or switch to the video screen. The listen button prepares a MediaPlayer
 * on a worker thread, and the UI thread then takes ownership of it in mp. onPause, onResume and
 * onDestroy combine mp with the paused and held flags, so a player that finishes loading late is
 * started, held or released. The save path checks the storage permission, asks for it if needed,
 * then downloads on a worker thread and writes a media store row for the file.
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

public class leaveittobeaver extends Activity {

    /**
     * Used for streaming in the listen button; audioUrl holds the same address for the download.
     */
    Uri audioUri = Uri.parse("http://media.example/leaveittobeaver.mp3");
    /**
     * Joined to the ringtones directory when the media store row is built, so it must match the
     * file name at the end of ringtonePath.
     */
    String song = "leaveittobeaver.mp3";
    /**
     * The name of a drawable resource, resolved at run time in the bio dialog; a missing name
     * yields id 0.
     */
    String IMGNAME = "leaveittobeaver";
    String audioUrl = "http://media.example/leaveittobeaver.mp3";
    /**
     * Download target; the same file must be named by the ringtones directory plus song for the
     * media store row.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/leaveittobeaver.mp3";
    protected static final String TAG = null;
    /**
     * Serves as the bio dialog title and as the media store title and artist.
     */
    String artist = "Leave it to Beaver";

    /**
     * Rendered through Html.fromHtml, so tags and entities such as <br> and &nbsp; are displayed
     * as formatting, not as text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1957 <br><br><b>Last Episode:</b> &nbsp;1963<br><br><b>Summary:</b>&nbsp; The misadventures of a suburban boy, family and friends.";

    /**
     * Only the UI thread assigns or replaces this player; it is released in onDestroy or when
     * listen is pressed again.
     */
    MediaPlayer mp=null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    @Override
    public void onBackPressed(){

        // The theme stops before this screen finishes, so it does not keep playing behind the next
        // one.
        if (mp!=null){mp.stop();}

        Intent myIntent = new Intent(leaveittobeaver.this, fifties.class);
        finish();
        // finish runs first, so this screen is off the back stack before the next one opens.
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // mp is always assigned before held is set, so it is not null here; the held player starts
        // once the screen is visible again.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        // Stopping here covers every way of leaving the screen, including the home key.
        if (mp!=null){mp.stop();}

    }

    @Override
    protected void onDestroy() {
        // Releases the native player; a load that completes after this is released by the
        // isDestroyed branch in the listen callback.
        if (mp!=null){mp.release(); mp=null;}
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen =  findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Releases any earlier player before a new one replaces mp, so two themes never play
                // at once.
                if (mp!=null){mp.release(); mp=null;}

                Log.d("MP","ONCLICK");
                // The dialog is indeterminate (last argument true) and stays until the UI callback
                // dismisses it, on success or failure.
                final ProgressDialog myPD = ProgressDialog.show(leaveittobeaver.this, "Please wait...", "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{
                            Log.d("MP","STARTING");
                            // MediaPlayer.create does a blocking prepare over the network, hence
                            // the worker thread; both a null return and a caught exception leave
                            // created null.
                            created = MediaPlayer.create(leaveittobeaver.this, audioUri);
                        }catch (Exception e) { }
                        final MediaPlayer player = created;
                        // The player is handed to the UI thread, which is the only thread that
                        // touches mp, paused and held.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    myPD.dismiss();
                                }catch (Exception e) { }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // A paused screen holds the player; onResume starts it later.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP","STARTED");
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
                Dialog dialog = new Dialog(leaveittobeaver.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                // The HTML in biodescription becomes styled text here.
                Spanned resultText = Html.fromHtml(biodescription);
                text.setText(resultText);
                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier finds the image by its name, IMGNAME, not by a compiled resource
                // id.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });

        Button download =  findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves at once when permitted; otherwise requestPerms explains first, and the
                // save continues from onRequestPermissionsResult.
                if (hasPermissions()) {saveringtone();}else{requestPerms();}
            }
        });

        Button watch =  findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is stopped so it does not play over the video screen.
                if (mp!=null){mp.stop();}
                Intent myIntent = new Intent(v.getContext(), leaveittobeaverwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop =  findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mp is stopped but kept; the next listen press or onDestroy releases it.
                if (mp!=null){mp.stop();}
            }
        });

    }

    /**
     * Stops at the first entry not granted and returns false; it returns true only when all
     * entries, here a single one, are granted.
     */
    private boolean hasPermissions(){
        int res = 0;
        //string array of permissions,
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }

    /**
     * The alert explains why storage is needed; its OK button sends the request under
     * PERMS_REQUEST_CODE, and the other button does nothing.
     */
    private void requestPerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // requestPermissions is available only from API 23, so below that OK has
                        // no effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel or do nothing.
                    }
                });
        builder.show();
    }

    /**
     * The request code shared by requestPerms and onRequestPermissionsResult.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults, as from an interrupted request, leaves res false, so nothing is
        // saved.
        boolean res = grantResults.length > 0;
        switch (requestCode){
            case PERMS_REQUEST_CODE:
                // all requested permissions must be granted
                for (int result : grantResults){
                    // Every result must be granted: {GRANTED} keeps true, and a single DENIED
                    // makes res false for the rest of the loop.
                    res = res && result == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                // A different request code never leads to a save.
                res = false;
                break;
        }

        if (res) {
            saveringtone();
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Shown only while the system would still offer a rationale; after a "don't ask again"
            // denial the call returns false and no toast appears.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveringtone(){

        // The theme is stopped before the download starts.
        if (mp!=null){mp.stop();}

        Log.d("MP","ONCLICK");
        // The progress dialog remains until the worker thread reports back.
        final ProgressDialog myPD = ProgressDialog.show(leaveittobeaver.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream inStream = null;
                BufferedOutputStream bufferout = null;
                boolean saved = false;
                // Failures here, including the IOException thrown when mkdirs fails, end in the
                // empty catch and appear only as saved staying false.
                try{
                    // Must be the directory part of ringtonePath and of the file built after the
                    // download.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        boolean issuccess = sddir.mkdirs();

                        if (!issuccess) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    URL url = new URL(audioUrl);
                    inStream = new BufferedInputStream(url.openStream());
                    // The file at ringtonePath is created, or truncated if it already exists.
                    FileOutputStream outStream = new FileOutputStream(ringtonePath);
                    bufferout = new BufferedOutputStream(outStream, 1024);

                    byte[] data = new byte[1024];
                    int count = 0;

                    // Copies in chunks of up to 1024 bytes until read returns -1; only count bytes
                    // are written each time, so a final read of 300 bytes writes 300.
                    count = inStream.read(data, 0, 1024);
                    while (count != -1) {
                        bufferout.write(data, 0, count);
                        count = inStream.read(data, 0, 1024);
                    }
                    bufferout.close();
                    inStream.close();
                    outStream.close();
                    // saved means the file is complete; the steps after it cannot turn it back to
                    // false.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    // The media store row records the absolute path of the ringtones directory
                    // plus song.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // Marked as a ringtone only, not as a notification, alarm or music.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // The path decides whether the internal or external audio content URI is used.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);

                    // The inserted row is set as the device's default ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(leaveittobeaver.this, RingtoneManager.TYPE_RINGTONE, newUri);

                }catch (Exception e) { }
                finally {
                    try{ if (bufferout != null) bufferout.close(); }catch (Exception e) { }
                    try{ if (inStream != null) inStream.close(); }catch (Exception e) { }
                    // Deletes the partial file only if the output had been opened and the copy did
                    // not complete; earlier failures created no file.
                    if (!saved && bufferout != null) new File(ringtonePath).delete();
                }
                // Copied into a final local so the Runnable can read it.
                final boolean ok = saved;

                runOnUiThread(new Runnable() {
                    public void run() {
                        // A failure to dismiss, for example when the window is already gone, is
                        // swallowed together with the toast.
                        try{
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }catch (Exception e) { }
                    }
                });

            }
        }.start();

    }

}
