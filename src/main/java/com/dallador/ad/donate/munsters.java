/*
 * Runs one show's screen. Listen prepares a remote MP3 in a MediaPlayer on a worker thread and
 * delivers it to the UI thread. Bio shows an HTML summary with a fixed drawable. After a
 * storage-permission check, download saves the same MP3 to a fixed folder and makes it the default
 * ringtone. All buttons and lifecycle callbacks share the mediaPlayer field, and paused and held
 * delay starting a player that arrives while the screen is paused. Back and watch stop playback,
 * finish this screen and then start sixtythree or munsterswatch.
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

public class munsters extends Activity {
    protected static final String TAG = null;
    /**
     * Same MP3 as sourceUrl: this one is streamed by listen, the other is downloaded by
     * saveringtone.
     */
    Uri audioUri = Uri.parse("http://media.example/munsters.mp3");
    /**
     * Must match the last segment of outputPath, since the file is written there but registered in
     * MediaStore from the folder plus fileName.
     */
    String fileName = "munsters.mp3";
    String sourceUrl = "http://media.example/munsters.mp3";
    String outputPath = "/storage/emulated/0/Download/audio/ringtones/munsters.mp3";
    String artist = "The Munsters";
    /**
     * Parsed with Html.fromHtml in the bio dialog, so its tags and entities must stay valid HTML.
     */
    String bio = "<b>First Aired:</b>&nbsp; 1964 <br><br><b>Last Episode:</b> &nbsp;1966<br><br><b>Summary:</b>&nbsp; A family of friendly monsters have misadventures, never quite understanding why people react to them so strangely.";
    /**
     * Null until a listen press delivers a player. Released and nulled before each new load and in
     * onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    /**
     * Sent with requestPermissions and matched in onRequestPermissionsResult. Any other code
     * counts as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        Intent intent = new Intent(munsters.this, sixtythree.class);
        // Finishing before starting sixtythree keeps this screen off the back stack.
        finish();
        startActivityForResult(intent, 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mediaPlayer is assigned, so it is non-null here. Clearing
        // held prevents a second start on a later resume.
        if (held) { held = false; mediaPlayer.start(); }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // A load that finishes after this reads paused on the UI thread and holds its player
        // instead of starting it.
        paused = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    @Override
    protected void onDestroy(){
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling keeps the null checks in the other handlers from reaching a released player.
            mediaPlayer = null;
        }
        super.onDestroy();
    }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The tvshows layout must provide the listen, bio, download, watch and stop views used
            // below.
            setContentView(R.layout.tvshows);


        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Releasing the previous player keeps repeated presses from playing two tracks at
                // once.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Log.d("MP","ONCLICK");
                // Passing true makes the dialog an indeterminate spinner, since loading reports no
                // progress.
                final ProgressDialog progressDialog = ProgressDialog.show(munsters.this, "Please wait...", "Loading the media file...", true);
                // MediaPlayer.create prepares synchronously and waits on the network for a remote
                // URI, so it runs off the UI thread.
                new Thread() {
                    public void run() {
                        // Any failure here is reported below, and the dialog is dismissed either
                        // way.
                        MediaPlayer created = null;
                        try {
                            Log.d("MP","STARTING");
                            // create returns null when preparation fails, which gets the same
                            // toast as an exception.
                            created = MediaPlayer.create(munsters.this, audioUri);
                        } catch (Exception e) {

                        }
                        final MediaPlayer player = created;
                        // dismiss the progress dialog
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                }catch (Exception e){}
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mediaPlayer = player;
                                    // Example: press listen, then leave before loading ends. The
                                    // player arrives while paused, so held is set, and onResume
                                    // starts it.
                                    if (paused) held = true; else mediaPlayer.start();
                                    Log.d("MP","STARTED");
                                }

                            }
                        });
                    }
                }.start();
            }
        });

        Button bioButton = findViewById(R.id.bio);
        bioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Built anew on each press. The content view is set before the text and image
                // views are looked up.
                final Dialog dialog = new Dialog(munsters.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView t = dialog.findViewById(R.id.text);
                Spanned text = Html.fromHtml(bio);
                t.setText(text);
                ImageView iv = dialog.findViewById(R.id.image);
                // The image is a compile-time resource, so a missing drawable fails the build.
                iv.setImageResource(R.drawable.munsters);

                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without the permission, requestPerms explains and asks, and a grant reaches
                // saveringtone through onRequestPermissionsResult.
                if (hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    // Playback stops before this screen finishes and munsterswatch starts.
                    mediaPlayer.stop();
                }
                Intent intent = new Intent(view.getContext(), munsterswatch.class);
                finish();
                startActivityForResult(intent, 0);
            }
        });

            Button stop = findViewById(R.id.stop);
            stop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (mediaPlayer != null) {
                        // Only halts playback. The player is kept until the next listen press or
                        // onDestroy releases it.
                        mediaPlayer.stop();
                    }
                }
            });
        }
    /**
     * Returns false at the first ungranted permission. With one entry, this is a single check of
     * WRITE_EXTERNAL_STORAGE.
     */
    private boolean hasPermissions() {
        String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String perm : permissions) {

                if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return(false);
                }
            }
        return(true);
    }
    private void requestPerms() {
                // Explains the request first. OK asks the system only on API 23 and later, and the
                // other button just closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(munsters.this);
                alertDialogBuilder
                        .setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The answer comes back through onRequestPermissionsResult
                                    // with PERMS_REQUEST_CODE.
                                    requestPermissions(permissions, PERMS_REQUEST_CODE);
                                }
                            }
                        })
                        .setNegativeButton(" ",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // With an empty grantResults the loop doesn't run and result stays false.
        boolean result = grantResults.length > 0;
        // Example: {GRANTED} keeps result true and saves, any DENIED entry makes it false, and an
        // unknown request code is always false.
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    result = result && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                result = false;
        }
        if (result) {
            saveringtone();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True after a plain denial and false once the user chose not to be asked again, so
            // only the first case shows the toast.
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveringtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        Log.d("MP","ONCLICK");
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        // Network and file work stay on this thread, and UI changes go through runOnUiThread.
        new Thread() {
            public void run() {
                BufferedInputStream in = null;
                BufferedOutputStream bout = null;
                // Set only after the copy's streams close without error. The later MediaStore and
                // ringtone steps leave it unchanged.
                boolean saved = false;
                try {
                    File mediaStorageDir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!mediaStorageDir.exists()) {
                        // mkdirs also creates missing parent folders. On failure the IOException
                        // lands in the catch with saved still false.
                        if (!mediaStorageDir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    FileOutputStream fout = null;
                    URL url = null;
                    byte data[] = new byte[1024];
                    int count;


                    url = new URL(sourceUrl);

                    in = new BufferedInputStream(url.openStream());
                    fout = new FileOutputStream(outputPath);

                    final int BUFFER_SIZE = 1024;
                    bout = new BufferedOutputStream(fout, BUFFER_SIZE);

                    // read returns -1 at end of stream, and each pass writes just count bytes, so
                    // a 2500-byte stream might come as 1024, 1024 and 452.
                    while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                        bout.write(data, 0, count);
                    }


                    // Closing bout flushes its buffer into the file before the copy counts as
                    // saved.
                    bout.close();
                    in.close();
                    fout.close();
                    saved = true;

                    // k names the same file as outputPath only while fileName matches its last
                    // segment.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", fileName);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // Marks the entry as a ringtone only, not as a notification, alarm or music.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // getContentUriForPath picks the audio table from the path. The inserted row's
                    // URI is then made the default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(
                            munsters.this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri
                    );
                } catch (Exception e) {
                } finally {
                    try {
                        // These streams are already closed on the success path, so exceptions from
                        // closing again are swallowed.
                        if (bout != null) bout.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (in != null) in.close();
                    } catch (Exception e) {
                    }
                    // bout is set only after outputPath was opened, so this removes a partial file
                    // from a failed copy. Earlier failures leave none.
                    if (!saved && bout != null) new File(outputPath).delete();
                }
                // Copied to a final variable so the UI-thread runnable can read it.
                final boolean ok = saved;
                // dismiss the progress dialog
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            progressDialog.dismiss();
                            // The toast shares the try with dismiss, so if dismiss throws, no
                            // toast appears.
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }

                    }
                });
            }
        }.start();
    }
}
