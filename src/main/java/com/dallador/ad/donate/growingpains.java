/*
 * Shows one TV show's page, with buttons to stream its theme, show a bio dialog, save the theme as
 * the device ringtone, open the video page, and stop playback. The single MediaPlayer field mp is
 * shared by every button and lifecycle callback: it is prepared on a worker thread, handed back to
 * the UI thread, and released before a new Listen or in onDestroy. Download checks the storage
 * write permission and, if it is missing, asks for it through a dialog; onRequestPermissionsResult
 * then continues into saveringtone. Back and Watch both finish this screen before starting the
 * next one.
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
import java.net.URL;

public class growingpains extends Activity {

    /**
     * Passed to requestPermissions; onRequestPermissionsResult treats any other request code as a
     * denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Used as the log tag when saveringtone cannot create the ringtone folder.
     */
    protected static final String TAG = null;

    /**
     * Streamed by the Listen button. audioUrl names the same file fetched for the ringtone,
     * so change both together.
     */
    Uri mediaUri = Uri.parse("http://media.example/growingpains.mp3");

    /**
     * Must equal the last segment of ringtonePath, since saveringtone registers the ringtone as
     * the ringtones folder plus this name.
     */
    String song = "growingpains.mp3";

    /**
     * Looked up by name as a drawable resource for the bio dialog's image, so a drawable with this
     * exact name must exist.
     */
    String IMGNAME = "growingpains";

    /**
     * Source of the ringtone download in saveringtone; streamed playback reads mediaUri instead.
     */
    String audioUrl = "http://media.example/growingpains.mp3";
    //This will be the literal file path where the ringtone will be stored on the device.
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/growingpains.mp3";

    /**
     * Used as the bio dialog title and as both TITLE and ARTIST of the saved ringtone's MediaStore
     * row.
     */
    String artist = "Growing Pains";
    /**
     * Passed through Html.fromHtml, so the <b> and <br> tags and the &nbsp; entities become
     * formatting rather than literal text.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1985 <br><br>" +
            "<b>Last Episode:</b> &nbsp;1992<br><br>" +
            "<b>Summary:</b>&nbsp; The misadventures of a family with a home business father " +
            "and a journalist mother.";

    /**
     * Null whenever no player is loaded, and every handler except onResume checks for that.
     * onResume relies on held being set only right after mp is assigned.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops playback but does not release it; the release happens in onDestroy once finish takes
     * effect. The show list (eighty) is started as a new activity rather than returned to.
     */
    public void onBackPressed() {
        // Stop any media that may be playing
        if (mp != null) mp.stop();
        // Go back to the list of shows.
        final Intent tvActivityIntent = new Intent(growingpains.this, eighty.class);
        final int tvActivityResultCode = 0;
        // The new screen still starts after finish, because finish only schedules this activity's
        // teardown.
        finish();
        startActivityForResult(tvActivityIntent, tvActivityResultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        // Setting paused makes a Listen load that completes in the background park its player
        // instead of starting it. The current player is stopped but kept.
        super.onPause();
        paused = true;
        if (mp != null) mp.stop();
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling mp here means later Stop or Back handlers find no player. A load
        // still in flight sees isDestroyed and releases its own player.
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        //Make the app fill the auto scaling screen.
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before content is added, so it must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvshows);

        final Button listenButton = findViewById(R.id.listen);
        listenButton.setOnClickListener(new View.OnClickListener() {

            // The old player is stopped and released first, so at most one MediaPlayer is held at
            // a time. The new one is prepared on a worker thread because MediaPlayer.create blocks
            // while it prepares the network stream.
            public void onClick(View view) {
                //Stop current ringtone.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // The indeterminate dialog stays up until the UI-thread callback below dismisses
                // it, whether the load succeeded or not.
                final ProgressDialog myPD = ProgressDialog.show(growingpains.this, "Please wait...",
                        "Loading the media file...", true);
                new Thread() {
                    public void run() {
                        // Starts as null so that an exception thrown by create is handled the same
                        // way as a null return.
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null when the stream cannot be prepared; the user is
                            // then told once the dialog has closed.
                            created = MediaPlayer.create(growingpains.this, mediaUri);
                        } catch (Exception e) {
                        }
                        final MediaPlayer player = created;
                        // mp, paused and held are only read and written on the UI thread, which is
                        // why the result is posted back here rather than assigned on the worker.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed dismiss is ignored so that the player is still handled
                                // below.
                                try {
                                    //remove the progress dialog
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // While the screen is paused, the player waits in mp with held
                                    // set, and onResume starts it.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }
        });
        //Specific CODE to the dialog box
        final Button bioButton = findViewById(R.id.bio);
        bioButton.setOnClickListener(new View.OnClickListener() {

            // Builds a new Dialog on each tap from the message layout, filled with the show name,
            // the HTML bio and the drawable named IMGNAME.
            public void onClick(View view) {
                // custom dialog
                final Dialog bio = new Dialog(growingpains.this);
                bio.setContentView(R.layout.message);
                bio.setTitle(artist);
                TextView text = bio.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = bio.findViewById(R.id.image);
                // getIdentifier resolves the drawable by name at runtime and returns 0 when no
                // drawable has that name.
                image.setImageResource(getResources().getIdentifier
                        (IMGNAME, "drawable", getPackageName()) );
                bio.show();
            }
        });
        
        final Button downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            // With the permission already held, the save runs at once. Otherwise requestPerms asks
            // for it, and the save continues from onRequestPermissionsResult.
            public void onClick(View view) {

                // Check if we have permission to storage if not request it.
                if(hasPermissions()){
                    saveringtone();
                } else {
                    requestPerms();
                }
            }

        });

        final Button watchButton = findViewById(R.id.watch);
        watchButton.setOnClickListener(new View.OnClickListener() {

            // Stops playback and replaces this screen with the show's video page; the player is
            // released when onDestroy runs.
            public void onClick(View view) {
                if (mp != null)
                    mp.stop();
                View watchPage = view;
                Intent myIntent = new Intent(watchPage.getContext(), growingpainswatch.class);
                finish();
                startActivityForResult(myIntent, 0); // no result is expected
            }
        });

        final Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            // Stops without releasing, so mp stays set until Listen or onDestroy releases it.
            public void onClick(View view) {
                if (mp != null) {
                    mp.stop();
                }
            }
        });

    }

    /**
     * Returns false at the first permission in the list that is not granted, and true if all are
     * granted. The list holds one entry, WRITE_EXTERNAL_STORAGE.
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

    /**
     * Explains why the permission is needed before asking for it. Only OK starts the system
     * request, and only on API 23 (M) and above, where runtime requests exist. The blank-labelled
     * negative button does nothing, so the permission is never requested.
     */
    private void requestPerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts false when grantResults is empty, which the system delivers when the request is
        // interrupted. For example, {GRANTED} leaves allowed true and {DENIED} makes it false.
        boolean allowed = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults)
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                break;
            default:
                // unknown request code
                allowed = false;
                break;
        }
        if (allowed){
            // The save that was waiting on this permission runs now.
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The denial toast appears only when a rationale may still be shown, meaning the
                // user has not chosen to stop being asked; otherwise nothing is shown.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Stops playback, then on a background thread downloads audioUrl to ringtonePath,
     * registers it in MediaStore and sets it as the default ringtone.
     */
    private void saveringtone(){
        // Playback is stopped before the download starts; the player is not released.
        if (mp != null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        // The worker dismisses this dialog on every path, including the early return when the
        // folder cannot be created.
        final ProgressDialog myPD = ProgressDialog.show(growingpains.this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                // Declared outside the try so that finally can close them after any failure.
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                // Becomes true only after every byte has been written and the streams are closed.
                // It decides which toast is shown and whether a partial file is deleted.
                boolean saved = false;
                try {

                    // create output directory if it doesn't exist
                    File dirPath = new File(ringtonePath.substring(0, ringtonePath.lastIndexOf('/')));
                    // The folder is ringtonePath up to its last slash, here
                    // /storage/emulated/0/Download/audio/ringtones.
                    if (!dirPath.exists()) {
                        if (!dirPath.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    myPD.dismiss();
                                }
                            });
                            // This early return dismisses the dialog but shows no toast.
                            return;
                        }
                    }

                    URL url = new URL(audioUrl);
                    bis = new BufferedInputStream(url.openStream());

                    FileOutputStream fis = new FileOutputStream(ringtonePath);
                    bos = new BufferedOutputStream(fis, 1024);

                    byte[] buffer = new byte[1024];
                    // Copies in chunks of at most 1024 bytes until read returns -1 at the end of
                    // the stream. A read may return fewer bytes, so only count bytes are written
                    // each time.
                    int count = bis.read(buffer, 0, 1024);
                    while (count != -1) {
                        bos.write(buffer, 0, count);
                        count = bis.read(buffer, 0, 1024);
                    }
                    // Closing bos flushes its buffer into the file; this has to happen before
                    // saved is set, or the file might be incomplete.
                    bos.close();
                    bis.close();
                    fis.close();
                    saved = true;

                    // Built from the fixed folder plus song rather than from ringtonePath, so the
                    // two must name the same file.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues valuesRing = new ContentValues();
                    // DATA points the new MediaStore row at the file that was just written.
                    valuesRing.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    valuesRing.put(MediaStore.MediaColumns.TITLE, artist);
                    valuesRing.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    valuesRing.put(MediaStore.Audio.Media.ARTIST, artist);
                    valuesRing.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    valuesRing.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    valuesRing.put(MediaStore.Audio.Media.IS_ALARM, false);
                    valuesRing.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, valuesRing);

                    // An exception from this step or the insert above leaves saved true, so the
                    // file is kept and the success toast is shown.
                    RingtoneManager.setActualDefaultRingtoneUri(growingpains.this, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Exception e) {
                } finally {
                    // Each close is guarded on its own, so one failure does not skip the next;
                    // both streams may already be closed by the normal path.
                    try { if (bos != null) bos.close(); } catch (Exception e) {}
                    try { if (bis != null) bis.close(); } catch (Exception e) {}
                    // The partial file is deleted only when the output stream was opened (bos is
                    // not null) and the copy did not finish.
                    if (!saved && bos != null) new File(ringtonePath).delete();
                }
                // A final copy, so that the UI runnable can read the outcome.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            //remove the progress dialog
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG ).show();

                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }

}
