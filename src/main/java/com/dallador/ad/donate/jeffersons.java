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
 * One show's screen. It plays the theme from audioUri, shows a bio dialog, saves the theme as a
 * ringtone and opens the video. It uses the shared tvshows layout, so every button id looked up
 * below must exist there.
 */
public class jeffersons extends Activity {

    protected static final String TAG = null;
    /**
     * audioUri and audioUrl hold the same address, one for streaming and one for downloading,
     * so change both together.
     */
    Uri audioUri = Uri.parse("http://media.example/jeffersons.mp3");
    String song = "jeffersons.mp3";
    String audioUrl = "http://media.example/jeffersons.mp3";
    /**
     * This must stay inside the folder saveringtone creates, and it must match the path
     * saveringtone registers in MediaStore.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/"+ song;
    String artist = "The Jefferson's";
    String biodescription = "<b>First Aired:</b>&nbsp; 1975 <br><br><b>Last Episode:</b> &nbsp;1985<br><br>" +
            "<b>Summary:</b>&nbsp; A nouveau riche, African-American family who move into a luxury apartment " +
            "building develop close, if occasionally fractious, relationships with other tenants.";
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;


    @Override
    public void onBackPressed() {
        // Playback is stopped so audio does not continue after leaving. The screen then finishes
        // and opens seventy instead of using the default back behaviour.
        if (mp != null) {
            mp.stop();
        }
        Intent intent = new Intent(this, seventy.class);
        int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Stops audio whenever the screen loses the foreground.
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD = ProgressDialog.show(jeffersons.this, "Please wait...",
                        "Loading the media file...", true);

                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");

                            // MediaPlayer.create prepares synchronously and returns null on
                            // failure, which is why it runs off the UI thread. A null player is
                            // reported to the user once the dialog below has closed.
                            created = MediaPlayer.create(jeffersons.this, audioUri);

                        } catch (Exception e) {
                        }
                        final MediaPlayer player = created;
                        // Dismissal has to run on the UI thread. dismiss can throw if the
                        // activity's window is already gone, and that is ignored.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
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
                }.start();

            }
        });

        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(jeffersons.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);

                TextView text = dialog.findViewById(R.id.text);
                // biodescription is HTML; fromHtml renders its bold tags, line breaks and &nbsp;
                // entities.
                CharSequence artistbio = Html.fromHtml(biodescription);
                text.setText(artistbio);

                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.jeffersons);

                // now that the dialog is set up, it's time to show it
                dialog.show();

            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage permission, the explanation dialog is shown instead, and saving
                // resumes from onRequestPermissionsResult.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });


        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops audio and replaces this screen with the video screen, whose back button
                // reopens this one.
                if (mp != null) {
                    mp.stop();
                }
                Intent intent = new Intent(view.getContext(), jeffersonswatch.class);
                int dallador = 0;
                finish();
                startActivityForResult(intent, dallador);

            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop ends playback, but the player is neither released nor set to null.
                if (mp != null) {
                    mp.stop();
                }
            }
        });

    }



    /**
     * True only if every listed permission is granted; an empty list would also give true.
     */
    private boolean hasPermissions() {
        boolean hasPremissions = false;
        String dangerousPermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : dangerousPermissions) {
            hasPremissions = (checkCallingOrSelfPermission(perms) == PackageManager.PERMISSION_GRANTED);
            if (!hasPremissions) {
                return false;
            }
        }
        return true;
    }

    /**
     * Explains why storage access is needed before the system prompt appears. The answer arrives
     * in onRequestPermissionsResult under PERMS_REQUEST_CODE.
     */
    private void requestPerms() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to " +
                "your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        String[] dangerousPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Runtime permission requests exist only from API 23. Below that, OK only
                        // closes the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(dangerousPermissions, PERMS_REQUEST_CODE);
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

    //This method is a callback that will get called whenever the user Allows or Denies
// permissions

    private static final int PERMS_REQUEST_CODE = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allowed = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:

                // With an empty grantResults the loop never runs and allowed stays false, so
                // saveringtone is not called. Once any entry is denied, the allowed guard keeps it
                // false for the rest of the loop.
                for (int res : grantResults) {
                    // if user granted all permissions.
                    if (allowed && res == PackageManager.PERMISSION_GRANTED) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }

                break;
            // Results for any other request code count as denied.
            default:
                allowed = false;
                break;
        }



        if (allowed){
            //user granted all permissions we can perform our task.
            saveringtone();

        } else {
            // we will give warning to user that they haven't granted permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No toast appears once this returns false, for example after the user chose not
                // to be asked again. The denial is then silent.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stops playback, then downloads audioUrl to ringtonePath on a worker thread. It
     * registers the file in MediaStore as a ringtone only and sets it as the default ringtone.
     * Both callers reach it after a permission check.
     */
    private void saveringtone(){
        if (mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog saveRingtone = ProgressDialog.show(this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try {
                    // This is the same folder as ringtonePath. If it cannot be created, the
                    // thread throws before any download.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!sddir.exists()) {
                        boolean success = sddir.mkdirs();
                        if (!success) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);
                    byte buffer[] = new byte[1024];
                    // read returns up to 1024 bytes, or -1 at end of stream. Only the count
                    // actually read is written, so a final chunk of 300 bytes writes exactly 300.
                    int readed = getit.read(buffer, 0, 1024);
                    while (readed != -1) {
                        bout.write(buffer, 0, readed);
                        readed = getit.read(buffer, 0, 1024);
                    }
                    // bout is closed first so its last buffered bytes reach saveit before the file
                    // is closed.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;

                    String PATH = "/storage/emulated/0/Download/audio/ringtones";
                    File k = new File(PATH, song);
                    ContentValues values = new ContentValues();
                    // DATA must name the file just written; PATH plus song gives the same path as
                    // ringtonePath.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // getContentUriForPath chooses the internal or external audio table from the
                    // path. The inserted row's Uri then becomes the default ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(jeffersons.this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri);
                } catch (
                        Exception e)

                {
                } finally {
                    try { if (bout != null) bout.close(); } catch (Exception e) {}
                    try { if (getit != null) getit.close(); } catch (Exception e) {}
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;

                // Also reached after any exception above, since the catch is empty; failures in
                // here are ignored too.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            saveRingtone.dismiss();
                            Toast myToast = Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG);
                            myToast.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }
}
