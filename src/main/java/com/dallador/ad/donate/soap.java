/*
 * Plays, describes, saves as a ringtone and links to a video of one show's audio. Tapping listen
 * builds a MediaPlayer on a worker thread and hands it to the UI thread. There it starts at once
 * or, while the screen is paused, waits in held for onResume; onPause stops the shared player and
 * onDestroy releases it. The download button checks the storage permission, and if it is missing,
 * asks for it through requestPerms and onRequestPermissionsResult. saveringtone then copies
 * audioUrl to ringtonePath on another thread, registers the file with MediaStore and sets it as
 * the default ringtone.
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

public class soap extends Activity {
    /**
     * This is the same address as audioUrl. Playback reads this Uri and the download reads
     * the string, so both must change together.
     */
    Uri audioUri = Uri.parse("http://media.example/soap.mp3");
    /**
     * Used as the file name when the saved file is registered with MediaStore. It must match the
     * last part of ringtonePath, because the copy writes to ringtonePath but the database row
     * points at the ringtones directory plus song.
     */
    String song = "soap.mp3"; // with extension
    /**
     * Looked up at run time as a drawable name through getIdentifier, so a typo is not caught at
     * compile time and the lookup yields 0.
     */
    String IMGNAME = "soap";
    String audioUrl = "http://media.example/soap.mp3";
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/soap.mp3";
    String artist = "Soap";
    /**
     * This text is rendered with Html.fromHtml, so <b>, <br> and &nbsp; act as markup, not literal
     * text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1977 <br><br><b>Last Episode:</b> &nbsp;1981<br><br><b>Summary:</b>&nbsp; The soap-operish antics of two families: the Campbells and the Tates.";

    /**
     * Only the UI-thread callback in listen assigns a newly loaded player; onDestroy releases it
     * and clears the reference.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;


    @Override
    public void onBackPressed() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
        Intent myIntent = new Intent(soap.this, seventythree.class);
        int requestCode = 0;
        soap.this.finish();
        startActivityForResult(myIntent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the held check, so a player that finishes loading after this point starts
        // at once instead of being held.
        paused = false;
        // held is only set right after mediaPlayer is assigned, so the start call here has a
        // player to act on.
        if (held) { held = false; mediaPlayer.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting paused makes a load that finishes while the screen is hidden keep its player
        // instead of starting it. A player that was already playing is stopped here and is not
        // restarted by onResume.
        paused = true;
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // The null check covers screens where listen was never tapped or where loading failed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    protected static final String TAG = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Any earlier player is stopped and released before a new load, so repeated taps
                // do not leave several players holding resources.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Log.d("MP", "ONCLICK");
                // The dialog stays up until the worker thread hands back; the UI-thread callback
                // dismisses it whether loading worked or not.
                final ProgressDialog myPD = ProgressDialog.show(soap.this, "Please wait...", "Loading the media file...", true);

                // MediaPlayer.create prepares the source synchronously, which can block for a
                // network Uri; running it here keeps that wait off the UI thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null when the source cannot be prepared. The dialog is
                            // still dismissed and the user is told.
                            created = MediaPlayer.create(soap.this, audioUri);

                        } catch (Exception e) {
                        }
                        // Copied into a final local so the Runnable can capture it; created itself
                        // is reassigned and cannot be captured.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Wrapped so that an exception from dismiss cannot stop the
                                    // player handling below.
                                    myPD.dismiss();
                                } catch (Exception e) { }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mediaPlayer = player;
                                    // Example: tap listen, then leave the app before loading ends.
                                    // paused is true, so held is set and onResume later starts the
                                    // audio.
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
            public void onClick(View view) {
                final Dialog dialog = new Dialog(soap.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);

                CharSequence htmlStr = Html.fromHtml(biodescription);

                text.setText(htmlStr);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With the permission already granted, the save starts at once. Otherwise
                // requestPerms explains and asks, and onRequestPermissionsResult starts the save
                // after a grant.
                if (hasPermissions()) { saveringtone(); } else { requestPerms(); }
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                Intent myIntent = new Intent(view.getContext(), soapwatch.class);
                int requestCode = 0;
                // Because this screen finishes before soapwatch starts, soapwatch's back handler
                // relaunches soap.
                soap.this.finish();
                startActivityForResult(myIntent, requestCode);

            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The stopped player stays assigned; a later listen tap releases it before loading
                // again.
                if (mediaPlayer != null)
                    mediaPlayer.stop();
            }
        });

    }

    private boolean hasPermissions(){
        int res;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Returns false at the first permission not granted, and true only after every entry
        // passes.
        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }

    private void requestPerms(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime permission requests exist only from API 23 (M); below that, OK
                        // closes the dialog without a request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogBuilder.show();
    }

    private static final int PERMS_REQUEST_CODE = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts false for an empty result array, as happens when the request is interrupted, so
        // an interrupted request never saves.
        boolean allowed = grantResults.length > 0;
        switch (requestCode){
            case PERMS_REQUEST_CODE:
                // Example: grantResults {GRANTED} keeps allowed true; {DENIED} turns it false, and
                // later entries cannot turn it back.
                for (int res : grantResults){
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
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveringtone() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
        Log.d("MP", "ONCLICK");
        // Shown before the thread starts, and dismissed from the UI thread in the final Runnable
        // whether the save worked or not.
        final ProgressDialog myPD = ProgressDialog.show(soap.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    // This is the same directory as in ringtonePath. mkdirs creates missing
                    // parents, and a failure goes to the catch.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            // Logged and turned into an IOException, so the catch handles it like
                            // any other failure and saved stays false.
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    int readed;
                    // Copied in 1024-byte chunks. read returns the count actually filled, so write
                    // uses readed rather than the buffer length, and -1 ends the loop.
                    byte[] data = new byte[1024];
                    URL urli = new URL(audioUrl);
                    getit = new BufferedInputStream(urli.openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);

                    readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes its buffer to the file before saved is set; the second
                    // close in finally sits in its own catch.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved marks the copy as complete. A failure in the MediaStore steps below
                    // leaves it true, so the file is kept and the toast reports success.
                    saved = true;

                    //Create Path to save Ringtone
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    //Set Content Values for the file
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    contentvalues.put(MediaStore.MediaColumns.TITLE, artist);
                    contentvalues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    contentvalues.put(MediaStore.Audio.Media.ARTIST, artist);
                    contentvalues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    contentvalues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    contentvalues.put(MediaStore.Audio.Media.IS_ALARM, false);
                    contentvalues.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // Insert into the database as well as the specific Uri
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, contentvalues);

                    // The inserted row's Uri becomes the default ringtone; if the system refuses
                    // this write, the exception lands in the catch with saved already true.
                    RingtoneManager.setActualDefaultRingtoneUri(soap.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e) { }
                finally {
                    // Each close has its own try, so one failing close does not skip the other or
                    // the cleanup below.
                    try { if (bout != null) bout.close(); } catch (Exception e) { }
                    try { if (getit != null) getit.close(); } catch (Exception e) { }
                    // The partial file is deleted only when the output stream was opened and the
                    // copy did not finish.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            // Example: a network error during read leaves saved false, the partial
                            // file is deleted, and this shows the could-not-be-saved toast.
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) { }
                    }
                });
            }
        }.start();

    }

}
