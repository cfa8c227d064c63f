/*
 * Runs one TV-show screen whose buttons stream the theme tune, show a bio dialog, open the
 * matching video screen, or save the theme as a ringtone. The one MediaPlayer in mp is shared by
 * the listen handler, the stop paths and the lifecycle methods. Listen releases any old player,
 * builds a new one on a worker thread, and hands it back to the UI thread. Saving first passes a
 * storage-permission check, either at once or through onRequestPermissionsResult, then downloads
 * on its own thread and reports back with a toast.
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

/**
 * The show-specific data sits in the fields below, and the methods read those fields. The one
 * exception is the ringtone directory, which is spelled out again inside saveringtone.
 */
public class thedrewcareyshow extends Activity {

    /**
     * audioUri and audioUrl must name the same file: one is streamed for listening, the other
     * downloaded as the ringtone.
     */
    Uri audioUri = Uri.parse("http://media.example/drewcareyshow.mp3");
    /**
     * Must equal the file-name part of ringtonePath. saveringtone writes to ringtonePath but
     * registers the file built from the ringtones directory plus song.
     */
    String song = "drewcareyshow.mp3";
    /**
     * Name of a drawable resource, looked up at runtime by getIdentifier in the bio dialog. If no
     * drawable has this name, the lookup yields 0.
     */
    String IMGNAME = "thedrewcareyshow";
    String audioUrl = "http://media.example/drewcareyshow.mp3";
    /**
     * Absolute path on primary shared storage, so writing it needs WRITE_EXTERNAL_STORAGE.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/drewcareyshow.mp3";
    String artist = "The Drew Carey Show";
    /**
     * HTML markup that Html.fromHtml renders, so the b tags show as bold and the br tags as line
     * breaks.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1995 <br><br><b>Last Episode:</b> &nbsp;2004<br><br><b>Summary:</b>&nbsp; Drew is an assistant director of personnel in a Cleveland department store and he has been stuck there for ten years. Other than fighting with co-worker Mimi, his hobbies include drinking beer and not being able to get dates. To make a few extra bucks he has a micro-brewery going in his garage with his buddies.";
    /**
     * Null before the first successful listen and after onDestroy. Only UI-thread code assigns it,
     * including the callback posted by the loader thread.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Stops playback, finishes this screen and opens ninety in its place, instead of falling back
     * to whatever started this screen.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) mp.stop();
        Intent intent = new Intent(this, ninety.class);
        final int result = 0;
        finish();
        startActivityForResult(intent, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Starts a player that finished loading while the screen was paused. held is set only
        // right after mp is assigned, so mp is non-null here.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen paused so a load that completes now is held rather than started. stop
        // ends playback, and a stopped player needs preparing again before it can start, so the
        // user presses listen again.
        paused = true;
        if (mp != null) mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player and clears mp so no later code touches a released object.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /******************* START ON CREATE ******************/

    protected static final String TAG = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);


        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Releasing the earlier player first means a second press restarts the theme
                // instead of playing two copies.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // An indeterminate spinner that stays up until the loader thread posts its result.
                final ProgressDialog myPD = ProgressDialog.show(thedrewcareyshow.this, "Please wait...", "Loading the media file...", true);

                (new Thread() {
                    public void run() {
                        // MediaPlayer.create prepares the stream synchronously, which can take a
                        // while over the network, so it runs off the UI thread. An exception
                        // leaves created null, the same as a failed create.
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null if the stream cannot be prepared; the dialog is
                            // then still dismissed below and the user is told.
                            created = MediaPlayer.create(thedrewcareyshow.this, audioUri);
                        } catch (Exception e) {
                        }
                        final MediaPlayer player = created;
                        // The result goes back to the UI thread so that mp, paused and held are
                        // read and written only there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Guarded because the dialog's window may already be gone if
                                    // the screen closed during loading.
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    // The screen was destroyed while loading, so the new player is
                                    // released at once instead of being stored where nothing would
                                    // free it.
                                    player.release();
                                } else {
                                    mp = player;
                                    // While paused, the player is kept but not started, and
                                    // onResume starts it later.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }).start();
            }
        });


        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(thedrewcareyshow.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                // Resolves IMGNAME to a drawable id by name on every click rather than through a
                // compile-time R constant.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });


        Button download = findViewById(R.id.download);
        download.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // With the permission granted, saving starts at once. Otherwise the explanation
                // dialog leads to the system prompt, and onRequestPermissionsResult starts the
                // save if it is granted.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });


        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stops audio, finishes this screen and opens the video screen. That screen's back
                // handler reopens this one, so the two replace each other instead of stacking.
                if (mp != null) mp.stop();
                Intent myIntent = new Intent(v.getContext(), thedrewcareyshowwatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });


        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stops without releasing. The stopped player is freed by the next listen press or
                // by onDestroy.
                if (mp != null) mp.stop();
            }
        });
    }
    /****************** END ON CREATE ******************/


    // These Methods require Dynamic Permissions on Android 6 (API 23) and higher
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Returns true only when every entry in perms is granted, and stops at the first one that is
     * not. With the single entry here, it comes down to one check.
     */
    private boolean hasPermissions() {

        boolean ok = true;
        String perms[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        for (String perm : perms) {
            int res = checkCallingOrSelfPermission(perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                ok = false;
                break;
            }
        }
        return ok;
    }


    private void requestPerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String perms[] = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        // Runtime requests exist only from API 23. Below that, pressing OK just
                        // closes the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(perms, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // Closes the dialog without requesting anything, so no save happens.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        boolean allgranted = false;
        switch (requestCode) {
            case PERMS_REQUEST_CODE: {
                // An empty grantResults means the request was interrupted, and it counts as
                // denied. Otherwise every entry must be granted: {GRANTED} gives true and {DENIED}
                // gives false.
                allgranted = grantResults.length > 0;
                for (int res : grantResults) {
                    allgranted = allgranted && (res == PackageManager.PERMISSION_GRANTED);
                }
            }
            break;
            default: {
                allgranted = false;
            }
            break;
        }

        // A grant starts the save straight away, so the user does not have to press download
        // again.
        if (allgranted) {
            saveringtone();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Shown only while the system would still offer a rationale, that is after a plain
            // denial. After a denial with do-not-ask-again, the check is false and nothing is
            // shown.
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();

        }
    }

    private void saveringtone() {
        // Any playback is stopped before the save starts. The spinner stays up until the worker
        // thread posts its result.
        if (mp != null) mp.stop();
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(thedrewcareyshow.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        (new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                // Turns true only after the whole file is written and closed. It alone decides the
                // final toast and whether the output file is deleted.
                boolean saved = false;
                try {

                    // Must stay the parent directory of ringtonePath.
                    File sddir = new File(
                            "/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs creates any missing parent directories too. If it fails, the thrown
                    // IOException is caught below and saved stays false.
                    if (!sddir.exists()) {
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    getit = new BufferedInputStream(
                            new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(
                            ringtonePath);
                    bout = new BufferedOutputStream(
                            saveit, 1024);
                    // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte
                    // file is read as 1024, 1024 and 452 bytes, and then -1 ends the loop.
                    byte data[] = new byte[1024];

                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing bout flushes the last buffered bytes into saveit and closes it as
                    // well, so the later saveit.close has no further effect.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;

                    // Save file on phones, and put in ringtone manager
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    // DATA tells the MediaStore where the file lives, and the IS_ flags below list
                    // it as a ringtone only.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);

                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // getContentUriForPath picks the internal or external audio table from the
                    // path prefix, and insert returns the new row's Uri, which is then set as the
                    // default ringtone. An exception at this stage comes after saved is true, so
                    // the toast still reports success.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(thedrewcareyshow.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                } finally {
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    // Deletes the output file only when it was opened but not finished, such as
                    // when the connection drops mid-copy. If the URL never opened, bout is null
                    // and a file saved earlier stays in place.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            // ok is a final copy of saved, so the UI-thread runnable can read the
                            // outcome of the worker thread.
                            Toast toast = Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG);
                            toast.show();

                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }
}
