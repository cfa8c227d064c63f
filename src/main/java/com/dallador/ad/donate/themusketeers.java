/*
 * Shows one TV show's page with buttons to stream its theme song, read a short HTML bio with a
 * picture, save the theme as the phone's ringtone, stop playback, or open the show's video screen.
 * Loading the audio and downloading the ringtone each run on a new background thread behind a
 * progress dialog. Each then hands its outcome back through runOnUiThread, so the player field mp
 * and the paused/held flags are only read and written on the UI thread. Saving first checks the
 * storage write permission and, when it is missing, asks through a dialog and the permission
 * callback.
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

public class themusketeers extends Activity {
    protected static final String TAG = null;
    /**
     * The listen button streams this address. audioUrl holds the same address for the
     * download.
     */
    Uri audioUri = Uri.parse("http://media.example/themusketeers.mp3");
    /**
     * File name joined to the ringtones directory when the MediaStore row is built; it matches the
     * last part of ringtonePath.
     */
    String song = "themusketeers.mp3";
    /**
     * Drawable name looked up at run time for the bio picture.
     */
    String IMGNAME ="themusketeers";
    String audioUrl = "http://media.example/themusketeers.mp3";
    /**
     * Where the download is written; its directory is the one saveringtone creates, so the two
     * strings must change together.
     */
    String ringtonePath ="/storage/emulated/0/Download/audio/ringtones/themusketeers.mp3";
    /**
     * Used as the bio dialog title and as the title and artist of the saved ringtone.
     */
    String artist = "The Musketeers";
    String biodescription = "<b>First Aired:</b>&nbsp; 2014 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; Set on the streets of 17th century Paris, series gives a contemporary take on the classic story about a group of highly trained soldiers and bodyguards assigned to protect King and country.";
    /**
     * Set and stopped on the UI thread. It stays null until the first
     * listen click.
     */
    MediaPlayer mp=null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops any playback, closes this screen and opens todaythree with request code 0.
     */
    @Override
    public void onBackPressed()
    {
        if(mp!=null){mp.stop();}
        Intent intent = new Intent(this,todaythree.class);
        int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only when a player finished loading while paused, so resuming starts that
        // player once and clears the flag.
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
        // Frees the player; a player that finishes loading after this point is released by the
        // isDestroyed branch of the listen callback instead.
        if(mp!=null){mp.release(); mp=null;}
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
                                // A stopped MediaPlayer must be prepared again before it can
                                // start, so each click discards the old player and builds a new
                                // one.
                                if(mp!=null){mp.stop(); mp.release(); mp=null;}
                                Log.d("MP", "ONCLICK");

                                final ProgressDialog myPD = ProgressDialog.show(themusketeers.this, "Please wait...", "Loading the media file...", true);

                                // MediaPlayer.create prepares the stream synchronously, so it runs
                                // on a fresh thread to keep the UI responsive; each click starts
                                // its own thread.
                                new Thread() {
                                    public void run() {
                                        MediaPlayer created = null;
                                        try{
                                            Log.d("MP", "STARTING");
                                            // create returns null when the source cannot be
                                            // prepared, and then nothing plays.
                                            created = MediaPlayer.create(themusketeers.this, audioUri);
                                        } catch (Exception e) { }
                                        final MediaPlayer player = created;

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                try{
                                                    myPD.dismiss();
                                                } catch (Exception e) { }
                                                // A failed load shows a toast, a screen already
                                                // destroyed has the new player released rather than
                                                // kept, and otherwise the player becomes mp.
                                                if (player == null) {
                                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                                } else if (isDestroyed()) {
                                                    player.release();
                                                } else {
                                                    mp = player;
                                                    // While paused the player is kept unstarted for
                                                    // onResume; otherwise it plays at once.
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
                                Dialog dialog = new Dialog(themusketeers.this);
                                dialog.setContentView(R.layout.message);
                                dialog.setTitle(artist);

                                TextView text = dialog.findViewById(R.id.text);
                                CharSequence styledText = Html.fromHtml(biodescription);
                                text.setText(styledText);
                                ImageView image = dialog.findViewById(R.id.image);
                                //get resource image from your drawable folder
                                int IMAGE = getResources().getIdentifier(IMGNAME, "drawable", getPackageName());
                                image.setImageResource(IMAGE);
                                dialog.show();

                            }
                        }
                );

        Button download=findViewById(R.id.download);
        download.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Without storage write access the explanation dialog asks first,
                                // and the permission callback runs saveringtone once access is
                                // granted.
                                if(hasPermissions()){saveringtone();}else{requestPerms();}
                            } }
                );//end download ringtone

        Button watch=findViewById(R.id.watch);
        watch.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Stops audio before closing this screen and opening the show's
                                // video screen.
                                if(mp!=null){mp.stop();}
                                Intent myIntent = new Intent(v.getContext(),themusketeerswatch.class);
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
                                // Only stops; mp keeps the stopped player until the next listen
                                // click or onDestroy.
                                if(mp!=null){mp.stop();}
                            }
                        }
                );



    }//END ON CREATE

    /**
     * Returns false at the first permission not granted; with the single entry here, the result is
     * whether storage writing is allowed.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(themusketeers.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime permission requests exist from Android M on; on older versions
                        // OK just closes the dialog.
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
        // An empty result array, which the system delivers when the request is cancelled, leaves
        // res false, so an interrupted prompt never saves.
        boolean res = grantResults.length > 0;
        switch (requestCode){
            // Every result must be granted: {GRANTED} keeps res true, while {GRANTED, DENIED}
            // turns it false on the second pass and it stays false.
            case PERMS_REQUEST_CODE:
                for (int result : grantResults){
                    //clear it if
                    //any 'results' aren't 0
                    res = (res && result== PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                res = false;
                break;
        }
        if (res){
            saveringtone();
        } else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // shouldShowRequestPermissionRationale is false once the user chose not to be
                // asked again, so the toast appears only for an ordinary denial.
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
        // The runnable posted at the end dismisses this dialog whether or not the save worked.
        final ProgressDialog myPD = ProgressDialog.show(themusketeers.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    // Same directory as ringtonePath and k below.
                    File sddir = new File ("/storage/emulated/0/Download/audio/ringtones");
                    // The directory must exist before FileOutputStream can open a file in it; if
                    // mkdirs fails, the throw skips the copy.
                    if (!sddir.exists()) //create path if necessary
                    {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // A network failure here lands in the catch with saved still false and no file
                    // opened.
                    getit = new BufferedInputStream(
                            new URL(
                                    audioUrl
                            )
                                    .openStream()
                    );
                    // Creates or overwrites the target; once bout wraps it, the finally block
                    // counts the file as existing.
                    FileOutputStream saveit =new  FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(
                            saveit, 1024
                    );
                    byte[] data = new byte[1024];
                    // Copies in chunks of up to 1024 bytes until read returns -1, writing only the
                    // count read, so a 2500-byte file might go as 1024, 1024 and 452.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1)
                    {
                        bout.write(data,0,readed);
                        readed = getit.read(data,0,1024);
                    }
                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved records only that the file is fully written; a later failure in the
                    // MediaStore steps still leaves it true and shows the success toast.
                    saved = true;

                    File k = new File ("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // Marks the row as a ringtone only, so it is not listed as music, alarm or
                    // notification sound.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath picks the audio table for the volume holding the file,
                    // and insert returns the new row's URI.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    // Makes the new entry the default ringtone; any exception from here is
                    // swallowed by the empty catch.
                    RingtoneManager.setActualDefaultRingtoneUri(themusketeers.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) { }
                finally {
                    // Runs on every path, so streams opened before a failure still close; separate
                    // tries keep one failing close from skipping the other.
                    try{ if (bout != null) bout.close(); } catch (Exception e) { }
                    try{ if (getit != null) getit.close(); } catch (Exception e) { }
                    // Deletes a partly written file when the copy failed after the output was
                    // opened.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The try keeps an exception from dismiss or the toast, such as when the
                        // screen has already closed, from escaping the callback.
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
