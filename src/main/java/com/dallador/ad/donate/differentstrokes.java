/*
 * Shows a fullscreen detail screen for one show, like the other show screens, but keeps its
 * show-specific values in fields: the audio address, the saved file name and path, the title, the
 * bio HTML and the drawable name. Listen loads the audio into a MediaPlayer on a background thread
 * and posts it back to the UI thread, bio fills a dialog from the fields, download saves the audio
 * as the default ringtone after a storage permission check, watch opens differentstrokeswatch, and
 * stop halts playback. The mp field is the one player shared by the button handlers and the
 * lifecycle callbacks, and the paused and held flags defer starting a player that finishes loading
 * while the screen is paused.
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

public class differentstrokes extends Activity {
/**
 * Stream source for listen; audioUrl repeats the same address for the download, so the two must be
 * kept in step.
 */
Uri audioUri = Uri.parse("http://media.example/differentstrokes.mp3");
    /**
     * File name used when registering the saved ringtone; it must match the last segment of
     * ringtonePath, or the MediaStore entry points at a file that was never written.
     */
    String song = "differentstrokes.mp3";
    /**
     * Drawable name that the bio dialog resolves to a resource id when it opens.
     */
    String IMGNAME = "differentstrokes";
    String audioUrl="http://media.example/differentstrokes.mp3";
    String ringtonePath="/storage/emulated/0/Download/audio/ringtones/differentstrokes.mp3";
    /**
     * Used as the bio dialog title and as both the title and artist of the ringtone entry.
     */
    String artist ="Diff\'rent Strokes";
    String biodescription="<b>First Aired:</b>&nbsp; 1978 <br><br><b>Last Episode:</b> &nbsp;1986<br><br><b>Summary:</b>&nbsp; The misadventures of a wealthy Manhattan family who adopted the children of their late African American housekeeper from Harlem.";
/**
 * Current player, or null when none is loaded.
 */
MediaPlayer mp = null;
// A theme that finishes loading while the screen is paused waits for resume.
boolean paused, held;
    protected static final String TAG = null;

    @Override
    public void onBackPressed() {
        // Stops any playing audio before the screen finishes.
        if (mp != null ){
            mp.stop();
        }
        // Back finishes this screen and opens seventy explicitly rather than returning along the
        // task stack.
        Intent myIntent = new Intent(this, seventy.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so a load that completes from now on starts playing immediately.
        paused = false;
        // held is set only in the load callback, together with assigning mp, so a parked player is
        // started here once the screen is visible again.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, a load that completes in the background parks its player instead of
        // starting it.
        paused = true;
        if (mp != null ){
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null ){
            // Frees the player's native resources; mp is nulled so later callbacks see no player.
            mp.release();
            mp = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        //Listen Button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // A player from an earlier load is stopped and released before the new load
                // begins.
                if (mp != null ){
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP","ONCLICK");
                final ProgressDialog myPD= ProgressDialog.show(differentstrokes.this, "Please wait...", "Loading the media file...", true);

                // MediaPlayer.create prepares the stream synchronously, so it runs off the UI
                // thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP","STARTING");
                            // A null return and a swallowed exception both leave created null, so
                            // either failure shows the same toast below.
                            created = MediaPlayer.create(differentstrokes.this, audioUri);
                        } catch (Exception e) {}
                        final MediaPlayer player = created;
                        // The result is applied on the UI thread, where mp, paused and held are
                        // changed in step with the lifecycle callbacks.
                        differentstrokes.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // A paused screen parks the player with held set and onResume
                                    // starts it; otherwise it plays at once.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP","STARTED");
                                }
                            }
                        }
                        );
                    }
                }.start();
            }
        });


        //BIO button
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Dialog dialog = new Dialog(differentstrokes.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml turns the bold tags and line breaks in biodescription into styled
                // text.
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier looks the drawable up by name at run time and returns 0 when no
                // drawable has that name.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });

        //DOWNLOAD BUTTON
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The save goes ahead only with WRITE_EXTERNAL_STORAGE granted; otherwise
                // requestPerms explains and asks first.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
                }
        });

        //WATCH BUTTON
        Button watch= findViewById(R.id.watch);
        watch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stops the audio before switching to the video screen.
                if (mp != null ){
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), differentstrokeswatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });
        Button stop = findViewById(R.id.stop);
        // stop halts the player but keeps it in mp; release happens on the next listen click or in
        // onDestroy.
        stop.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (mp != null ){
                    mp.stop();
                }
            }
        });
    }


    /**
     * Returns true only when every listed permission is granted, returning false at the first that
     * is not; here that is WRITE_EXTERNAL_STORAGE alone.
     */
    private boolean hasPermissions() {
        boolean hasPermissions = false;
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for(String perms : PERMISSIONS) {
            if(checkCallingOrSelfPermission(perms) == PackageManager.PERMISSION_GRANTED) {
                hasPermissions = true;
            }else{
                return hasPermissions;
            }
        }
        return hasPermissions;
    }
    private void requestPerms() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(differentstrokes.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        // Runtime permission requests exist only from API 23 onward, so on older
                        // versions OK just closes the dialog.
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
                        }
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
     * Links requestPerms to onRequestPermissionsResult; results with any other code count as not
     * granted.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionAccepted = false;
        switch(requestCode){
            case PERMS_REQUEST_CODE:
                // An empty result array counts as denied, and every entry must be granted;
                // {GRANTED} gives true, {GRANTED, DENIED} gives false.
                permissionAccepted = grantResults.length > 0;
                for(int res : grantResults) {
                    // if user granted all permissions.
                    permissionAccepted = permissionAccepted && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                permissionAccepted = false;
                break;
        }
        // A grant starts the save immediately without another press of download.
        if(permissionAccepted){
            saveringtone();
        }else{
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // A toast follows the denial only when the system says a rationale should be
                // shown.
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(differentstrokes.this,"Storage Permissions denied.",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }    private void saveringtone(){
        if (mp != null ){
            mp.stop();
        }
        Log.d("MP","ONCLICK");
        final ProgressDialog myPD= ProgressDialog.show(differentstrokes.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        new Thread() {
            public void run() {
                // ok turns true once the file is fully copied and closed; failures in the
                // MediaStore steps after it keep the file and still report success.
                boolean ok = false;
                // Non-null once the output file has been opened, which marks that a partial file
                // may need deleting.
                FileOutputStream saveit = null;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if(!sddir.exists()) {
                        // mkdirs also creates missing parents; a false result becomes an
                        // IOException for the shared catch.
                        if(!sddir.mkdirs()) {
                            Log.e(TAG,  "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // The outer finally closes this input stream even if opening or writing the
                    // output throws.
                    BufferedInputStream getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    try {
                        saveit = new FileOutputStream(ringtonePath);
                        BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                        try {
                            byte[] data=new byte[1024];
                            int x = 0;
                            // Each read fills up to 1024 bytes and returns the count, or -1 at the
                            // end; for example, reads of 1024 and 300 bytes copy 1324 bytes in two
                            // writes.
                            while((x=getit.read(data, 0, 1024))!=-1) {
                                bout.write(data, 0, x);
                            }
                        } finally {
                            // Both streams are closed in the finally even when a write throws, and
                            // closing saveit after bout has no further effect.
                            bout.close();
                            saveit.close();
                        }
                    } finally {
                        getit.close();
                    }
                    ok = true;
                    // Register the downloaded file and make it the default ringtone
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    // The DATA column points the entry at the saved file, and the IS_ flags list
                    // it among ringtones only.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.MediaColumns.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath picks the internal or external audio table from the
                    // path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

                    Uri newUri = getContentResolver().insert(uri, values);

                    // Sets the new entry as the default ringtone; any failure here is caught with
                    // ok already true.
                    RingtoneManager.setActualDefaultRingtoneUri(differentstrokes.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch(Exception e) {
                    // The partial file is deleted only when the output was opened and the copy did
                    // not finish; earlier failures leave nothing to remove.
                    if (!ok && saveit != null) new File(ringtonePath).delete();
                }
                // Final copy so the UI-thread runnable can capture the outcome.
                final boolean saved = ok;
                differentstrokes.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            myPD.dismiss();
                            // Dismiss and toast share one guard, since the screen may be gone by
                            // the time this runs.
                            Toast.makeText(getApplicationContext(), saved ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e){}
                    }
                }
                );
            }
        }.start();
    }
}
