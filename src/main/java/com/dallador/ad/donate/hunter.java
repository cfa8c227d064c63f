/*
 * Screen for one show: it streams the show's theme, shows a short bio dialog, saves the theme as
 * the default ringtone and opens a video screen. The listen button builds a MediaPlayer on a
 * worker thread and hands it to the UI thread. There it is stored in mp and either started or
 * parked through held while the screen is paused. The lifecycle callbacks stop and release that
 * shared player. The download button checks storage permission first, and asks for it through
 * requestPerms if needed. saveringtone then copies the audio on a background thread, registers it
 * in the media store and sets it as the default ringtone.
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

public class hunter extends Activity {
    /**
     * Player for the theme. It is null until a load finishes, and again after onDestroy or a new
     * listen tap releases it. It is only read and assigned on the UI thread, because the worker
     * hands its result over through runOnUiThread.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Stream source for the listen button; saveringtone downloads the same file from a separately
     * written URL.
     */
    Uri audioUri = Uri.parse("http://dallador.example/Hunter.mp3");
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; a result with any
     * other code counts as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Used as the log tag for the directory error in saveringtone.
     */
    protected static final String TAG = null;

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving so audio does not run on under the next screen; the
        // player itself is released later in onDestroy.
        if(mp!=null) {
            mp.stop();
        }
        Intent myIntent = new Intent(hunter.this, eighty.class);
        // finish removes this screen from the back stack, so eighty is started as a fresh activity
        // rather than returned to. The request code 0 is not read anywhere in this class.
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is cleared before held is checked, so a load that finishes after this point
        // starts at once. held is only set in the same step that assigns mp, so mp is non-null
        // whenever held is true.
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused is true, a finished load sets held instead of starting playback.
        paused = true;
        if (mp!=null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mp!=null) {
            // Releasing frees the native player, and nulling mp keeps the null checks in the other
            // handlers meaningful.
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This layout must contain the listen, bio, download, watch and stop ids looked up below;
        // ilovelucy uses the same layout.
        setContentView(R.layout.tvshows);

        final Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mp is replaced with a new player below. The old one is released here so
                // two streams never play at once.
                if(mp!=null) {
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // The final true makes the dialog an indeterminate spinner, because the load gives
                // no progress.
                final ProgressDialog myPD = ProgressDialog.show(hunter.this, "Please wait...", "Loading the media file...", true);
                // MediaPlayer.create prepares the stream synchronously and may block on the
                // network, so it runs off the UI thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{
                            Log.d("MP", "STARTING");
                            // create returns null if preparing fails, and the dialog is still
                            // dismissed below.
                            created = MediaPlayer.create(hunter.this, audioUri);
                        }catch (Exception e) { }
                        final MediaPlayer player = created;
                        // mp, paused and held are touched only on the UI thread, so the handoff
                        // and the choice between start and hold happen here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // dismiss can throw if the screen's window is already gone, so its
                                // errors are swallowed.
                                try{myPD.dismiss();}catch (Exception e) { }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // Example: the user taps listen and then switches apps before
                                    // the load ends. paused is true, so held becomes true, and
                                    // onResume starts mp when the user returns.
                                    if (paused) held = true; else mp.start();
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
            public void onClick(View v) {
                // A new dialog is built on each tap.
                Dialog dialog = new Dialog(hunter.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Hunter");
                TextView text = dialog.findViewById(R.id.text);
                // fromHtml renders the bold labels and breaks, and &nbsp; keeps a space after each
                // label.
                CharSequence styledText= Html.fromHtml("<b>First Aired:</b>&nbsp; 1984 <br><br><b>Last Episode:</b> &nbsp;1991<br><br><b>Summary:</b>&nbsp; Rick Hunter is a renegade cop who breaks the rules and takes justice into his own hands. Partnered with the equally stunning and rebellious Sgt. McCall, the tough-minded duo set out to crack down on L.A.'s slimiest criminals.");
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.hunter);
                dialog.show();
            }
        });

        final Button download = findViewById(R.id.download);
        download.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // With permission already granted the save starts at once; otherwise it starts
                // from onRequestPermissionsResult after the user accepts.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });


        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                }
                // As with back, this screen finishes and hunterwatch starts fresh; its back
                // handler relaunches a new hunter.
                Intent myIntent = new Intent(v.getContext(), hunterwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });



        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop keeps the player in mp; the next listen tap releases it and loads a new
                // one.
                if (mp != null) {
                    mp.stop();
                }
            }
        });
    }


    /**
     * Returns false at the first permission not granted. The list holds one entry, so the result
     * is simply whether write storage access is granted.
     */
    private boolean hasPermissions() {
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions){
            int result = checkCallingOrSelfPermission(perms);
            if (!(result == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }

    private void requestPerms(){
        // The explanation dialog comes before the system prompt, so the request only goes out
        // after the user presses OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Runtime permission requests exist only from API 23, so below it nothing is
                // requested here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions,PERMS_REQUEST_CODE);
                }
            }
        })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog, and no save happens.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array leaves allowed false. Examples: {GRANTED} gives true, {DENIED}
        // gives false, and {} gives false.
        boolean allowed = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                allowed = false;
                break;
        }
        // A grant starts the save directly, so the user does not have to press download again.
        if (allowed){saveringtone();}
        else {
            // The toast only shows when the system would still offer a rationale, meaning the user
            // denied without choosing not to be asked again; otherwise the denial is silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveringtone() {
        // Playback stops so the streamed audio does not run on during the save.
        if(mp!=null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(hunter.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {

            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    // The target folder is a fixed path under the shared Download directory.
                    File sddir = new File("/storage/emulated/0/Download"+"/audio/ringtones");
                    if (!sddir.exists()) {

                        // If mkdirs fails, the thrown IOException is caught below, saved stays
                        // false and the user sees the failure toast.
                        if (sddir.mkdirs()) {

                        } else {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // openStream blocks on the network, which is why the whole save runs on this
                    // worker thread.
                    getit = new BufferedInputStream(new URL("http://dallador.example/Hunter.mp3").openStream());
                    FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download"+"/audio/ringtones/Hunter.mp3");
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte data[] = new byte[1024];
                    //dd=downloaded data
                    int dd = getit.read(data, 0, 1024);
                    while (dd != -1) {
                        bout.write(data, 0, dd);
                        dd = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes its buffer to the file before saved is set.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // saved turns true once the file is complete, before the media store steps. A
                    // failure in registration therefore still reports success and keeps the file.
                    saved = true;
                    File k = new File("/storage/emulated/0/Download"+"/audio/ringtones", "Hunter.mp3");
                    ContentValues values = new ContentValues();
                    // The DATA column ties the new media row to the file just written.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "Hunter");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "Hunter");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // Picks the media store table for the volume that holds this path; the insert
                    // returns the row URI that becomes the default ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(hunter.this
                            , RingtoneManager.TYPE_RINGTONE,
                            newUri);
                }catch (Exception e) { }
                finally {
                    // These closes cover the paths where an exception came before the closes
                    // above; any close error is swallowed.
                    try{ if (bout != null) bout.close(); }catch (Exception e) { }
                    try{ if (getit != null) getit.close(); }catch (Exception e) { }
                    // A partial file is deleted only when the output stream was opened and the
                    // copy did not finish.
                    if (!saved && bout != null) new File("/storage/emulated/0/Download"+"/audio/ringtones/Hunter.mp3").delete();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast text is chosen by ok; the whole block is guarded because the
                        // screen may be gone by the time the save ends.
                        try{myPD.dismiss();
                  Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",Toast.LENGTH_LONG).show();
                        }catch (Exception e) { }
                    }});
            }
        }.start();

    }
}
