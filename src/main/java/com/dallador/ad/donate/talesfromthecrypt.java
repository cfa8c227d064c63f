/*
 * Screen for one TV theme. It streams the theme's mp3 through a MediaPlayer, shows a bio dialog
 * built from HTML text, downloads the mp3 to shared storage and makes it the default ringtone, and
 * opens the matching video screen. Loading and saving happen on background threads, and their
 * results come back to the UI thread through runOnUiThread, which is where mp, paused and held are
 * read and written. The lifecycle methods stop or release mp, and paused and held postpone the
 * start of a player that loaded while the screen was hidden until onResume. Saving needs the
 * storage permission, obtained either at once or through a rationale dialog and the system request
 * answered in onRequestPermissionsResult.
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

public class talesfromthecrypt extends Activity {

    protected static final String TAG = null;
    /**
     * Sent by requestPerms and checked in onRequestPermissionsResult; a result with any other code
     * is treated as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Same mp3 as audioUrl. This Uri is streamed for listening, and the string is downloaded
     * when saving, so keep them in step.
     */
    Uri audioUri = Uri.parse("http://media.example/talesfromthecrypt.mp3");

    /**
     * Joined to the ringtones directory for the MediaStore entry, so it must equal the file name
     * at the end of ringtonePath.
     */
    String song = "talesfromthecrypt.mp3";
    /**
     * Drawable name looked up at runtime with getIdentifier for the bio image; a drawable with
     * exactly this name must exist.
     */
    String IMGNAME= "talesfromthecrypt";
    String audioUrl = "http://media.example/talesfromthecrypt.mp3";
    /**
     * Where the download is written. A partly written file here is deleted if the copy fails.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/talesfromthecrypt.mp3";

    /**
     * Serves as the bio dialog title and as both the TITLE and ARTIST of the saved ringtone.
     */
    String artist = "Tales from the Crypt";
    /**
     * Html.fromHtml renders this in the bio dialog, so the tags and &nbsp; entities are
     * interpreted, not shown as text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1989 <br><br><b>Last Episode:</b> &nbsp;1996<br><br><b>Summary:</b>&nbsp; Tales of horror based on the gruesome E.C. comic books of the 1950s.";


    /**
     * Null until the first listen. It is assigned and stopped from UI-thread handlers.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        // Replaces this screen with eightythree rather than going back to the screen that started
        // it. No onActivityResult is defined here, so request code 0 goes unread.
        Intent intent = new Intent(talesfromthecrypt.this, eightythree.class);
        final int result = 0;
        talesfromthecrypt.this.finish();
        talesfromthecrypt.this.startActivityForResult(intent, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only set once a player has been stored in mp, so mp is non-null here. paused is
        // cleared first so that later loads start directly.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With paused set, a load that finishes in the background is held instead of started.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            // After this, a load still running sees isDestroyed() and releases its own player
            // instead of assigning mp.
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
        // The feature request must come before setContentView, otherwise Android rejects it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);


        Button listen = this.findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mp != null) {
                    // The old player is released before a new load begins, so repeated clicks do
                    // not leak native players or overlap playback.
                    mp.release();
                    mp = null;
                }

                Log.d("MP", "ONCLICK");
                // An indeterminate dialog, dismissed by the UI-thread callback on every path.
                final  ProgressDialog myPD = ProgressDialog.show(talesfromthecrypt.this, "Please wait...", "Loading the media file...", true);
                Thread thread = new Thread(){
                    @Override
                    public void run(){
                        MediaPlayer created = null;
                        try{
                            Log.d("MP", "STARTING");

                            // On failure create returns null. The dialog below is still dismissed
                            // and the user is told.
                            created = MediaPlayer.create(talesfromthecrypt.this, audioUri);

                        } catch (Exception ex){
                        }
                        // A final copy of the result, so the anonymous Runnable can capture it.
                        final MediaPlayer player = created;
                        //Dismiss the progress dialog once loading has finished
                        runOnUiThread(new Runnable() {

                            public void run() {

                                try{
                                    myPD.dismiss();
                                } catch (Exception ex){
                                }
                                // A null player gives a toast. A screen destroyed while loading
                                // gives a player that is released here, because onDestroy can no
                                // longer reach it. Otherwise the player becomes mp.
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
                final Dialog dialog = new Dialog(talesfromthecrypt.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                // set the custom dialog components - text and image
                TextView text = dialog.findViewById(R.id.text);
                Spanned result = Html.fromHtml(biodescription);
                text.setText(result);
                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier returns 0 if no drawable is named IMGNAME.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));

                dialog.show();

            }
        });


        Button download = this.findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // If the permission is held the save starts now; otherwise it waits for a grant in
                // onRequestPermissionsResult.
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
                    // Stopped before leaving, because this activity finishes and the video
                    // screen's back button starts a fresh instance.
                    mp.stop();
                }
                Intent myIntent = new Intent(view.getContext(), talesfromthecryptwatch.class);
                final int result = 0;
                talesfromthecrypt.this.finish();
                talesfromthecrypt.this.startActivityForResult(myIntent, result);

            }
        });





        Button stop = this.findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {


                if (mp != null) {
                    // Stops playback but keeps the player in mp, so onDestroy or the next listen
                    // click can release it.
                    mp.stop();
                }

            }
        });



    }


    private boolean hasPermissions() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (String perms : permissions) {
            // Returns false at the first permission not granted; the array holds one entry.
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
                            // Runtime permission requests exist only from API 23, so on older
                            // versions OK just closes the dialog.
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
        // An empty grantResults, as from a cancelled request, leaves allowed false. For example,
        // {GRANTED} gives true and a save, while {DENIED} gives false.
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
                // This returns false after the user chooses "don't ask again", so then the denial
                // passes silently.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void saveringtone() {


        // The stream is stopped so it does not play on during the download.
        if (mp != null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        final  ProgressDialog myPD = ProgressDialog.show(talesfromthecrypt.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        // The download and file writes run off the UI thread, since network access on the main
        // thread throws on Android.
        Thread thread = new Thread(){
            @Override
            public void run(){
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    // Must stay the parent directory of ringtonePath and match the directory
                    // used for k.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            // The throw lands in the empty catch with saved false, so the failure
                            // toast is shown.
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    URL u = new URL(audioUrl);
                    getit = new BufferedInputStream(u.openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit,1024);
                    byte[] data = new byte[1024];
                    // Chunks of up to 1024 bytes are copied until read returns -1, writing only
                    // the bytes read. A 2500-byte file moves as 1024, 1024 and 452.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1)
                    {
                        bout.write(data,0,readed);
                        readed = getit.read(data,0,1024);
                    }
                    // Closing bout flushes the buffered tail into saveit before the file counts as
                    // saved.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // Set before the MediaStore work, so a failure in the insert or in setting the
                    // ringtone still reports success and keeps the file.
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
                    // Picks the internal or external audio content table from the file's path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    // make the saved file the default ringtone
                    RingtoneManager.setActualDefaultRingtoneUri(talesfromthecrypt.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception ex){
                } finally {
                    // Closes again in case an exception interrupted the copy. Errors are ignored
                    // so that the partial file is still removed and the UI is still told.
                    try {
                        if (bout != null) bout.close();
                    } catch (Exception ex){
                    }
                    try {
                        if (getit != null) getit.close();
                    } catch (Exception ex){
                    }
                    // bout is non-null only once the output file has been opened, so deletion
                    // happens only for a file this run created and did not finish.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // A final copy for the UI Runnable, which chooses the success or failure toast.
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
