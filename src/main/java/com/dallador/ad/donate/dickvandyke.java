/*
 * Shows a fullscreen detail screen for one show with five buttons: listen streams the theme audio
 * through a MediaPlayer built on a background thread, bio opens a dialog of formatted text and an
 * image, download saves the audio as a ringtone, watch hands off to dickvandykewatch, and stop
 * halts playback. The mp field is the one player shared by the lifecycle callbacks and the button
 * handlers, and background work hands its result back through runOnUiThread before mp is assigned.
 * The paused and held flags let a player that finishes loading while the screen is paused start on
 * the next resume. Saving passes through a storage permission check, and if the permission is
 * missing, requestPerms and onRequestPermissionsResult lead back to saveringtone once it is
 * granted.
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

public class dickvandyke extends Activity {
    /**
     * Stream source for the listen button; saveringtone downloads from the same address written
     * out again as a literal, so changing one means changing both.
     */
    Uri audioUri = Uri.parse("http://media.example/DickVanDykeShow.mp3");
    /**
     * Current player, or null when none is loaded; the listen handler releases it before loading
     * another and onDestroy releases it for good.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    protected static final String TAG = null;

    @Override
    public void onBackPressed() {
        // Stops any playing audio before leaving so it does not keep sounding after this screen
        // finishes.
        if (mp != null ){
            mp.stop();
        }
        // Back does not return along the task stack; it finishes this screen and opens sixty
        // explicitly.
        Intent myIntent = new Intent(this, sixty.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the held check so that a load finishing from now on starts playing at
        // once instead of being held.
        paused = false;
        // held is set only in the load callback, in the same step that assigns mp, so a held
        // player is started here once the screen is visible again.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as paused so that a load completing in the background parks its player
        // rather than starting it.
        paused = true;
        if (mp != null ){
            mp.stop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; mp is set to null so later callbacks see no player.
        if (mp != null ){
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the window is
        // configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        //Listen Button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // A player from an earlier load is released before the new load begins.
                if (mp != null ){
                    mp.release();
                    mp = null;
                }
                Log.d("MP","ONCLICK");
                // Indeterminate progress dialog shown for the length of the load; it is dismissed
                // on the UI thread whether the load succeeds or fails.
                final ProgressDialog myPD= ProgressDialog.show(dickvandyke.this, "Please wait...", "Loading the media file...", true);

                // MediaPlayer.create prepares the stream synchronously, so it runs off the UI
                // thread to keep the screen responsive.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP","STARTING");
                            // create returns null when the player cannot be prepared, and any
                            // exception is swallowed with created left null, so both failures
                            // reach the same null check below.
                            created = MediaPlayer.create(dickvandyke.this, audioUri);
                        } catch (Exception e) {}
                        // Copied into a final local so the UI-thread runnable can capture it.
                        final MediaPlayer player = created;
                        // mp, paused and held are changed only on the UI thread, so this result is
                        // applied in step with the lifecycle callbacks.
                        dickvandyke.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Dismiss is guarded because the screen may have gone away
                                    // during the load, and it can throw then.
                                    myPD.dismiss();
                                } catch (Exception e) {}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // While paused, the player is parked with held set and
                                    // onResume starts it; otherwise it plays at once.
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
                Dialog dialog = new Dialog(dickvandyke.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("The Dick Van Dyke Show");
                TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml turns the bold tags, non-breaking spaces and line breaks into
                // styled text for the dialog's TextView.
                CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1961 <br><br><b>Last Episode:</b> &nbsp;1966<br><br><b>Summary:</b>&nbsp; The misadventures of a TV writer both at work and at home.");
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.dickvandykeshow);
                dialog.show();
            }
        });

        //DOWNLOAD BUTTON
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Only WRITE_EXTERNAL_STORAGE gates the save; without it the user first sees the
                // explanation from requestPerms.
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
                // Stops playback before switching to the video screen so audio and video do not
                // overlap.
                if (mp != null ){
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), dickvandykewatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });
        // stop halts the current player but keeps it in mp; it is released on the next listen
        // click or in onDestroy.
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (mp != null ){
                    mp.stop();
                }
            }
        });
    }


    /**
     * Returns true only if every permission in the list is granted, returning false at the first
     * one that is not; with this one-entry list it amounts to checking WRITE_EXTERNAL_STORAGE
     * alone.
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
    /**
     * Explains why storage access is needed before asking; the system request is raised only when
     * OK is pressed.
     */
    private void requestPerms() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(dickvandyke.this);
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
     * Links the request made in requestPerms to onRequestPermissionsResult; results carrying any
     * other code are treated as not granted.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionAccepted = false;
        switch(requestCode){
            case PERMS_REQUEST_CODE:
                // An empty result array counts as denied; otherwise every entry must be granted,
                // so results {GRANTED} give true and {} give false.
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
        // On a grant the save starts straight away, so the user does not have to press download
        // again.
        if(permissionAccepted){
            saveringtone();
        }else{
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The denial toast appears only when the system reports that a rationale should be
                // shown; otherwise a denial passes silently.
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(dickvandyke.this,"Storage Permissions denied.",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }    private void saveringtone(){
        // Any playing audio is stopped before the save begins.
        if (mp != null ){
            mp.stop();
        }
        Log.d("MP","ONCLICK");
        final ProgressDialog myPD= ProgressDialog.show(dickvandyke.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        new Thread() {
            public void run() {
                // saved becomes true once the file is fully written and closed; the MediaStore
                // steps after it can fail without undoing it.
                boolean saved = false;
                // Non-null only once the output file has been opened, which tells the catch block
                // that there may be a partial file to delete.
                FileOutputStream saveit = null;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs also creates any missing parent directories; a false result becomes
                    // an IOException so the shared catch handles it.
                    if(!sddir.exists()) {
                        if(!sddir.mkdirs()) {
                            Log.e(TAG,  "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // The try/finally below closes this input stream even when opening or writing
                    // the output fails.
                    BufferedInputStream getit = new BufferedInputStream(new URL("http://media.example/DickVanDykeShow.mp3").openStream());
                    try {
                        saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/DickVanDykeShow.mp3");
                        BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                        try {
                            byte[] data=new byte[1024];
                            int x = 0;
                            // read returns the number of bytes filled, up to 1024, or -1 at end of
                            // stream, and only the filled part is written; for example, reads of
                            // 1024, 1024 and 452 bytes copy 2500 bytes in three writes.
                            while((x=getit.read(data, 0, 1024))!=-1) {
                                bout.write(data, 0, x);
                            }
                        } finally {
                            bout.close();
                        }
                        // Closing bout has already flushed and closed saveit, so this second close
                        // has no further effect.
                        saveit.close();
                    } finally {
                        getit.close();
                    }
                    saved = true;

                    // Register the downloaded file and make it the default ringtone
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", "DickVanDykeShow.mp3");

                    ContentValues values = new ContentValues();
                    // The DATA column points the MediaStore entry at the file just written, and
                    // the IS_ flags list it among ringtones only.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "The Dick Van Dyke Show");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.MediaColumns.ARTIST, "The Dick Van Dyke Show");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath picks the internal or external audio table from the
                    // file path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

                    Uri newUri = getContentResolver().insert(uri, values);

                    // Makes the new entry the default ringtone; a failure here or in the insert
                    // lands in the catch with saved already true, so the file is kept and the
                    // success toast still shows.
                    RingtoneManager.setActualDefaultRingtoneUri(dickvandyke.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch(Exception e) {
                    // Deletes the output only when the failure came after the file was opened and
                    // before the copy finished; failing to create the directory or open the URL
                    // leaves nothing to remove.
                    if (!saved && saveit != null) new File("/storage/emulated/0/Download/audio/ringtones/DickVanDykeShow.mp3").delete();
                }
                // Final copy for the UI-thread runnable, which dismisses the dialog and reports
                // the outcome.
                final boolean ok = saved;
                dickvandyke.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            myPD.dismiss();
                            if (ok) {
                                Toast.makeText(getApplicationContext(),"The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(),"The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e){}
                    }
                }
                );
            }
        }.start();
    }

}
