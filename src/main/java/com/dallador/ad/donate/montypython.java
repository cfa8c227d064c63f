/*
 * A full-screen page for one TV show, driven by fields holding its audio URL, ringtone file path,
 * title, bio HTML and image name, with buttons to stream the theme, show the bio, save the audio
 * as a ringtone, open the video page and stop the audio. Listen creates a MediaPlayer on a worker
 * thread and hands it to the UI thread, where mediaPlayer, paused and held are shared with the
 * lifecycle callbacks that stop, hold, start or release it. Download reaches saveringtone directly
 * or by way of requestPerms and onRequestPermissionsResult. Back and Watch stop the audio, finish
 * this screen and launch another.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

public class montypython extends Activity{
    /**
     * Links the storage prompt started in requestPerms to its branch in
     * onRequestPermissionsResult; any other code counts as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    /**
     * audioUri and audioUrl name the same remote file and must stay in step.
     */
    Uri audioUri = Uri.parse("http://dallador.example/montypython.mp3");
    /**
     * Must match the file name at the end of ringtonePath. The bytes go to ringtonePath, but
     * the MediaStore row is built from the directory plus song.
     */
    String song = "montypython.mp3";
    /**
     * Resolved by name at run time in the bio dialog, so it must match a drawable resource's name;
     * getIdentifier returns 0 when none does.
     */
    String IMGNAME = "montypython";
    String audioUrl = "http://dallador.example/montypython.mp3";
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/montypython.mp3";
    /**
     * Used as the bio dialog title and as both the title and the artist of the saved ringtone's
     * MediaStore row.
     */
    String artist = "Monty Python's Flying Circuis";
    /**
     * Passed through Html.fromHtml, so the b and br tags and the &nbsp; entities become styling
     * and spacing.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1969 <br><br><b>Last Episode:</b> &nbsp;1974<br><br><b>Summary:</b>&nbsp;" +
            " The original surreal sketch comedy showcase for the Monty Python troupe.";
    /**
     * Set only on the UI thread once a load succeeds; null before the first Listen, while a new
     * load is running, and after onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * finish only marks this activity to close, so sixtythree is still launched below; the stopped
     * player is released in onDestroy.
     */
    public void onBackPressed() {
        if(mediaPlayer != null){mediaPlayer.stop();}
        Intent i = new Intent(montypython.this, sixtythree.class);
        finish();
        startActivityForResult(i, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so a load finishing after resume starts at once instead of being held.
        paused = false;
        // held becomes true only in the load callback, immediately after mediaPlayer is assigned.
        if (held) { held = false; mediaPlayer.start(); }
    }

    protected void onPause() {
        super.onPause();
        paused = true;
        // Stopping instead of pausing means onResume restarts only a player that was held back,
        // not one that was already playing.
        if(mediaPlayer != null){mediaPlayer.stop();}
    }

    protected void onDestroy() {
        // Released before super.onDestroy; nulling the field makes later null checks skip the
        // released player.
        if(mediaPlayer != null){mediaPlayer.release(); mediaPlayer = null;}
        super.onDestroy();
    }

    public void onCreate(Bundle icicle) {
        // requestWindowFeature has to come before setContentView; the fullscreen flag hides the
        // status bar.
        super.onCreate(icicle);requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

/////////////////Listen//////////////////
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Releasing the previous player before loading again keeps repeated taps from
                // leaving two players alive.
                if(mediaPlayer != null){mediaPlayer.stop(); mediaPlayer.release(); mediaPlayer = null;}
                Log.d("MP", "ONCLICK");
                // Indeterminate progress shown before the worker starts and dismissed by the
                // worker's UI callback in every outcome.
                final ProgressDialog myPD = ProgressDialog.show(montypython.this, "Please wait...",
                        "Loading the media file...", true);
                // MediaPlayer.create prepares synchronously over the network, so it runs on a
                // worker thread. It returns null on failure, and the user is then told.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            created = MediaPlayer.create(montypython.this,audioUri);
                        } catch (Exception e) {}
                        // Final copy so the anonymous Runnable can capture it, since created is
                        // reassigned in the try.
                        final MediaPlayer player = created;
                        // mediaPlayer, paused and held are only touched on the UI thread, so the
                        // worker posts the result here.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {myPD.dismiss();} catch (Exception e) {}
                                // No player gives the failure toast; a destroyed screen releases
                                // the player at once because onDestroy has already run; otherwise
                                // the player is kept and started now, or held for onResume if
                                // paused.
                                if (player == null) {Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();}
                                else if (isDestroyed()) {player.release();}
                                else {mediaPlayer = player; if (paused) held = true; else mediaPlayer.start(); Log.d("MP", "STARTED");}
                            }
                        });
                    }
                }.start();
            }
        });
/////////////////bio//////////////////
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Built fresh on each tap from the shared message layout; the title and text come
                // from artist and biodescription.
                final Dialog dialog = new Dialog(montypython.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);text.setText(styledText);
                ImageView diaogimage = dialog.findViewById(R.id.image);
                Resources res = getResources();
                // Example: IMGNAME names a drawable, so its resource id is returned; a name with
                // no drawable gives 0.
                int resID = res.getIdentifier(IMGNAME,"drawable",getPackageName());
                diaogimage.setImageResource(resID);
                dialog.show();
            }
        });
/////////////////Save ringtone//////////////////
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves at once when storage access is granted; otherwise the save continues in
                // onRequestPermissionsResult after the user accepts.
                if(hasPermissions()){saveringtone();}else{requestPerms();}
            }
        });

/////////////////Watch//////////////////
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopped before leaving; the release happens in onDestroy after finish.
                if(mediaPlayer != null){mediaPlayer.stop();}
                Intent myIntent = new Intent(v.getContext(), montypythonwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

/////////////////Stop Audio//////////////////
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            // Leaves the player stopped but unreleased; the next Listen tap releases it.
            public void onClick(View v) {if(mediaPlayer != null){mediaPlayer.stop();}  }
        });
    }
///////////////////////////////////////////////
///////////////////////////////////////////////
//Permissions to save
///////////////////////////////////////////////
///////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermissions() {
        // One entry, so the loop returns false exactly when external storage write access is not
        // granted.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The explanation comes first; the system prompt is only requested after OK.
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write" +
                " to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Below M the OK button has no effect, since runtime requests start at M;
                        // @TargetApi only quiets the lint check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(permissions, PERMS_REQUEST_CODE);}
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // Handler of the button labelled with a single space: empty, so the tap just
                    // dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allowed = false;
        switch (requestCode) {
            // Example: {GRANTED} sets allowed to true, while {DENIED} or a mixed result sets it to
            // false.
            case PERMS_REQUEST_CODE:
                // Every result must be granted. An empty grantResults leaves allowed false.
                allowed = grantResults.length > 0;for (int res : grantResults) {allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);}
                break;
            default:
                allowed = false;
                break;
        }
        // On denial a toast appears only while shouldShowRequestPermissionRationale is true, which
        // stops once the user has chosen not to be asked again.
        if (allowed) {saveringtone();}
        else {if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast t = Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT);t.show();
            }
        }
    }
///////////////////////////////////////////////
///////////////////////////////////////////////
//End permissions to save
///////////////////////////////////////////////
///////////////////////////////////////////////

    private void saveringtone(){
        // Stops the theme but keeps the player for the next Listen tap to release.
        if(mediaPlayer != null){mediaPlayer.stop();}
        Log.d("MP", "ONCLICK");
        // Dismissed from the worker's closing UI callback on success and on failure.
        final ProgressDialog myPD = ProgressDialog.show(montypython.this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // A missing folder is created with its parents; a failure throws into the
                    // empty catch, so saved stays false and the failure toast is shown.
                    if (!sddir.exists()) {if (!sddir.mkdirs()) {Log.e(TAG, "Create dir in sdcard failed");throw new IOException("Create dir in sdcard failed");}}
                    // Network read and file write both run on this worker thread.
                    getit = new BufferedInputStream(new URL(audioUrl).
                            openStream());
                    // ringtonePath must lie inside sddir, or the folder created above does not
                    // cover it.
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit,1024);
                    byte data[] = new byte[1024];
                    // Reads up to 1024 bytes at a time until -1 marks the end, writing only the
                    // readed count, e.g. 2500 bytes arrive as 1024, 1024 and 452.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1){bout.write(data,0,readed);readed = getit.read(data,0,1024);}
                    // Closing flushes the final partial chunk to disk before saved is set.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // Set once the file is complete, so an exception in the MediaStore steps below
                    // is swallowed and still reports success.
                    saved = true;
                    // Rebuilds the saved file's path from the folder and song for the MediaStore
                    // row.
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
                    // getContentUriForPath picks the internal or external audio table from where
                    // the path lies.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // The inserted row's URI then becomes the device's default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(montypython.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {} finally {
                    try {if (bout != null) bout.close();} catch (Exception e) {}
                    try {if (getit != null) getit.close();} catch (Exception e) {}
                    // Deletes a partial file only when the save failed after the output stream was
                    // opened; an earlier failure has no file of its own to remove.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Final copy of the outcome for the UI Runnable.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Dismiss and toast share one try, so a throwing dismiss also skips
                            // the toast.
                            myPD.dismiss();Toast t = Toast.makeText(getApplicationContext(),
                                    ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG);
                            t.show();
                        } catch (Exception e) {}
                    }
                });
            }
        }.start();
    }
}
