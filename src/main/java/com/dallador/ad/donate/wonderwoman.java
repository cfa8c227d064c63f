/*
 * Runs one TV-theme screen with four actions: stream the theme's audio clip, show an HTML bio
 * dialog, save the clip as the default ringtone, or switch to the matching video screen. The slow
 * steps, creating the player and downloading the file, each get a fresh worker thread and hand
 * their result to runOnUiThread. mp is assigned only in that UI callback, and the lifecycle
 * methods and the stop and watch buttons read it on the same thread. paused and held let a player
 * that loads while the screen is hidden wait for onResume. Saving runs at once when storage access
 * is granted, otherwise after the explanation dialog and a granted request.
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

public class wonderwoman extends Activity {

        /**
         * The listen button streams from this URI; the download reads audioUrl, so keep the
         * two URLs equal.
         */
        Uri audioUri =
                Uri.parse("http://media.example/wonderwoman.mp3");
        /**
         * Directory plus song must equal ringtonePath, because the written file and the
         * registered path are built separately.
         */
        String song="wonderwoman.mp3";
        /**
         * Opened by URL.openStream on the save thread; a value java.net.URL cannot parse makes the
         * save fail before any file is created.
         */
        String audioUrl="http://media.example/wonderwoman.mp3";
        /**
         * Written by FileOutputStream and removed on a failed download; its folder must match the
         * one saveringtone creates, since FileOutputStream creates no directories.
         */
        String ringtonePath="/storage/emulated/0/Download/audio/ringtones/wonderwoman.mp3";
        /**
         * Used as the bio dialog title and as the TITLE and ARTIST values of the ringtone's
         * MediaStore row.
         */
        String artist="Wonder Woman";
        /**
         * Parsed by Html.fromHtml, which folds raw newlines into spaces, so breaks must stay as br
         * tags.
         */
        String biodescription="<b>First Aired:</b>&nbsp; 1975 <br><br><b>Last Episode:</b> &nbsp;1979<br><br><b>Summary:</b>&nbsp; The adventures of the greatest of the female superheroes.";
        /**
         * Null until the first listen; set on the UI thread and released before each listen
         * creates a new player.
         */
        MediaPlayer mp=null;
        // A theme that finishes loading while the screen is paused waits for resume.
        boolean paused, held;
        protected static final String TAG = null;

        @Override
        public void onBackPressed(){
            // Stop only; finish leads to onDestroy, where the player is released.
            if (mp != null) mp.stop();
            // Back opens seventythree rather than popping the stack, and finish removes this
            // screen.
            Intent i = new Intent(this, seventythree.class);
            finish();
            startActivityForResult(i, 0);}

        @Override
        protected void onResume() {
            super.onResume();
            // Cleared before the held check so a loader completing from now on starts playback
            // itself.
            paused = false;
            // held is only ever set right after mp gets a player, so mp is not null when this
            // branch runs.
            if (held) { held = false; mp.start(); }
        }

        protected void onPause() {
            super.onPause();
            // While paused is true, a finishing loader keeps its player in mp and sets held rather
            // than playing.
            paused = true;
            // Keeps the player object; it is freed by onDestroy or by the next listen.
            if (mp != null) mp.stop();
        }

        @Override
        protected void onDestroy() {
            // A loader still in flight sees isDestroyed in its callback and frees its own player,
            // so mp is not assigned again.
            if (mp != null) {
                mp.release();
                mp = null;
            }
            super.onDestroy();
        }

        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Must come before setContentView, which would otherwise make the framework throw, so
            // this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.tvshows);


            Button listen = findViewById(R.id.listen);
            listen.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping first silences the old clip at once; release frees it and null
                    // keeps the lifecycle handlers from touching the freed player.
                    if (mp!=null) { mp.stop(); mp.release(); mp = null; }
                    Log.d("MP","ONCLICK");
                    // Indeterminate progress dialog, dismissed in the UI callback whether the
                    // player loaded or not.
                    final ProgressDialog myPD = ProgressDialog.show(wonderwoman.this, "Please wait...", "Loading the media file...", true);
                    // The thread is not bound to the activity and may finish after it is
                    // destroyed, which the isDestroyed branch handles.
                    new Thread() {
                        public void run() {
                            // Left null when create throws, so both failure kinds lead to the same
                            // toast.
                            MediaPlayer created = null;
                            try {
                                Log.d("MP","STARTING");
                                // create prepares synchronously and may block on the network. A
                                // null return starts nothing, and the user is told.
                                created = MediaPlayer.create(wonderwoman.this, audioUri);
                            } catch (Exception e) {
                            }
                            // A final copy is needed because created is reassigned and the
                            // Runnable can capture only effectively final locals.
                            final MediaPlayer player = created;
                            // Only this UI-thread callback writes mp, so the worker never touches
                            // the field.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // dismiss can throw if the activity's window is already
                                        // gone; ignoring that lets the branches below run.
                                        myPD.dismiss();
                                    }
                                    catch (Exception e){}
                                    if (player == null) {
                                        Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                    } else if (isDestroyed()) {
                                        player.release();
                                    } else {
                                        mp = player;
                                        // Example: listen is tapped, then the screen is hidden
                                        // before loading ends; held is set here and onResume
                                        // starts the clip.
                                        if (paused) held = true; else mp.start();
                                        Log.d("MP","STARTED");
                                    }
                                }
                            });
                        }
                    }.start();

                }
            });


        Button bio= findViewById(R.id.bio);
        bio.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Each press builds a new dialog with no stored reference; it stays until the user
                // dismisses it.
                final Dialog dialog = new Dialog(wonderwoman.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                // Searched in the dialog's views, which exist only after its setContentView, so
                // the message layout must provide text and image.
                final TextView text=dialog.findViewById(R.id.text);
                // Renders the bold labels and line breaks; &nbsp; becomes a non-breaking space.
                final CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
		ImageView image = dialog.findViewById(R.id.image);
				image.setImageResource(R.drawable.wonderwoman);
                dialog.show();
}});

            Button download= findViewById(R.id.download);
            download.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Re-checked on each press, so a grant given later in settings takes effect; a
                    // granted check skips the explanation dialog.
                    boolean permitted = wonderwoman.this.hasPermissions();
                    if (permitted) {
                        wonderwoman.this.saveringtone();
                    } else {
                        // Whatever the user answers arrives in onRequestPermissionsResult, which
                        // saves only on a grant.
                        requestPerms();
                    }
                }});


            Button watch= findViewById(R.id.watch);
            watch.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // Silences the clip before leaving; finish then leads to its release in
                    // onDestroy.
                    if (mp!=null) mp.stop();
                    // wonderwomanwatch returns via a new wonderwoman on back, as this instance
                    // finishes here.
                    Intent myIntent = new Intent(v.getContext(), wonderwomanwatch.class);
                    finish();
                    startActivityForResult(myIntent, 0);
                }
            });

            Button stop = findViewById(R.id.stop);
            stop.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Leaves the player allocated; the next listen releases it before creating
                    // another.
                    if (mp!=null) mp.stop();
                }
            });
    }

    /**
     * True only when all entries of perms are granted; the loop returns false at the first one
     * that is not. requestPerms lists write storage alone, so both lists must change together.
     */
    private boolean hasPermissions() {
        String[] perms = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perm : perms) {
            int checkVal = this.checkCallingOrSelfPermission(perm);
            if (checkVal != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any other request code falls to the default branch of onRequestPermissionsResult and is
     * treated as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    private void requestPerms() {

        // OK must be pressed before the system prompt appears; the message explains why storage is
        // needed.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(wonderwoman.this);
        builder1.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        // Runtime requests were added in API level M, so older devices close the
                        // dialog without asking.
                        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                            wonderwoman.this.requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }}
                }).setNegativeButton(" ", new DialogInterface.OnClickListener() {
            // This button only closes the dialog; no request is made.
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder1.show();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Example: one GRANTED entry makes result true and starts the save; one DENIED entry
        // leaves it false.
        boolean result = false;
        switch (permsRequestCode) {
            case PERMS_REQUEST_CODE:
                // Any denial clears result, so saving needs every permission. An empty
                // grantResults counts as denied.
                result = grantResults.length > 0;
                for (int res : grantResults) {
                    result = result && res == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                result = false;
                break;
        }
        if (result) {
            wonderwoman.this.saveringtone();
        } else   {
            // Shows the toast only after a plain denial; once the user picked not to be asked
            // again, the rationale check is false and nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && wonderwoman.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Entered on the UI thread from the download button or the permission result; playback stops,
     * a progress dialog appears, and a worker thread downloads, writes and registers the file
     * before reporting back.
     */
    private void saveringtone() {

        if (mp!=null) mp.stop();
        Log.d("MP","ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(wonderwoman.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                // Declared outside the try so finally can close whichever streams were opened.
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                // True only after every byte is written and the streams are closed; it selects the
                // toast text and whether finally deletes the file.
                boolean saved = false;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists())
                    {
                        // If the directory cannot be created, nothing is downloaded and the catch
                        // below runs.
                        if (!sddir.mkdirs())
                        {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // If opening the URL throws, bout is still null and the delete in finally is
                    // skipped because no file was created.
                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte data[] = new byte[1024];
                    // read may return fewer bytes than asked, so only readed bytes are written
                    // each loop. Example: 1500 bytes may come as 1024 then 476, then -1 ends the
                    // loop.
                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1)
                    {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes the final partial buffer into saveit and closes it; the
                    // later close calls have no further effect.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;
                    // Used only for its absolute path in the DATA column and in choosing the
                    // content URI.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // The row is flagged as a ringtone only, not as a notification, alarm or
                    // music.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // Chooses the external or internal audio table by the path; shared storage
                    // maps to external.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = wonderwoman.this.getContentResolver().insert(uri, values);
                    // Makes the newly inserted row the phone's default ringtone; a failure here is
                    // caught silently with saved already true.
                    RingtoneManager.setActualDefaultRingtoneUri(wonderwoman.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e) {
                } finally {
                    // Separate guards let one stream close even if closing the other fails.
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    // An opened but unfinished download is deleted. Example: the network drops
                    // after two chunks, read throws, and the 2048 bytes written so far are
                    // removed.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            // The application context is used because this activity may already be
                            // finishing when the worker reports back.
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        catch (Exception e){}
                    }
                });
            }
        }.start();

    }
}
