/*
 * Shows one television theme screen whose buttons stream the theme song, show an HTML description
 * with a picture, save the song as the device ringtone, open the video screen and stop playback.
 * Loading and saving run on background threads behind a progress dialog. Their results come back
 * through runOnUiThread, which dismisses the dialog and shows a toast on failure. The MediaPlayer
 * field is shared by the lifecycle methods and click handlers, replaced on each listen click and
 * released in onDestroy. A save first needs the storage write permission, and a granted request
 * resumes the save from the permission callback.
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

public class hogansheroes extends Activity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult treats any other code
     * as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    /**
     * Used for playback only. audioUrl names the same file for the download, so change both
     * together or the saved ringtone will differ from what plays.
     */
    Uri mediaUri = Uri.parse("http://media.example/hogansheroes.mp3");
    /**
     * Joined to the ringtone directory when the file is registered with the media store; it must
     * name the same file as ringtonePath, where the download is written.
     */
    String song = "hogansheroes.mp3";
    /**
     * Drawable name resolved at run time for the description dialog picture.
     */
    String IMGNAME = "hogansheroes";
    String audioUrl = "http://media.example/hogansheroes.mp3";
    /**
     * Absolute download target; saveringtone creates its parent directory first.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/hogansheroes.mp3";
    /**
     * Serves as the description dialog title and as the title and artist columns of the media
     * store entry.
     */
    String artist = "Hogan's Heroes";
    /**
     * Rendered by Html.fromHtml, so the tags become bold labels and line breaks.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1965 <br><br><b>Last Episode:</b> &nbsp;1971<br><br><b>Summary:</b>&nbsp; The inmates of a German World War II prisoner of war camp conduct an espionage and sabotage campaign right under the noses of their warders.";
    /**
     * Null until the first listen click and assigned once a load succeeds, so every use checks for
     * null first.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;

    @Override
    public void onBackPressed() {
        if (mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(hogansheroes.this, sixty.class);
        hogansheroes.this.finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mp is assigned in the load callback, marking a loaded
        // player that still waits to start.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the load callback, so a player that finishes loading while this screen is in the
        // background is held rather than started.
        paused = true;
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            // Nulling after release keeps later stop and start calls from reaching a released
            // player.
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        Button listenbtn = findViewById(R.id.listen);
        listenbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The previous player is stopped and released before a new one is loaded.
                if (hogansheroes.this.mp != null) {
                    hogansheroes.this.mp.stop();
                    hogansheroes.this.mp.release();
                    hogansheroes.this.mp = null;
                }
                Log.d("MP", "ONCLICK");
                // Indeterminate dialog that the UI-thread callback dismisses on every outcome of
                // the load.
                final ProgressDialog myPD = ProgressDialog.show(hogansheroes.this, "Please wait...",
                        "Loading the media file...", true);
                // MediaPlayer.create prepares the stream synchronously, so the network work
                // happens here instead of on the UI thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null when the source cannot be prepared.
                            created = MediaPlayer.create(hogansheroes.this, hogansheroes.this.mediaUri);
                        } catch (Exception e) {
                        }
                        // A final copy lets the anonymous Runnable capture the result.
                        final MediaPlayer player = created;
                        // Dialogs must be touched on the UI thread. This runs after the try,
                        // whether or not the load succeeded.
                        hogansheroes.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Dismissing can throw if the dialog's window was torn down
                                    // while the screen closed, which would otherwise abort the
                                    // rest of this callback.
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (hogansheroes.this.isDestroyed()) {
                                    player.release();
                                } else {
                                    hogansheroes.this.mp = player;
                                    // For example, a load finishing while the user is in another
                                    // app sets held, and onResume starts playback on return.
                                    if (paused) held = true; else hogansheroes.this.mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }
        });
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Built fresh on each click from artist, biodescription and the drawable named by
                // IMGNAME.
                Dialog dialog = new Dialog(hogansheroes.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(hogansheroes.this.artist);
                TextView text = dialog.findViewById(R.id.text);
                Spanned htmltext = Html.fromHtml(hogansheroes.this.biodescription);
                text.setText(htmltext);
                ImageView image = dialog.findViewById(R.id.image);
                // getIdentifier returns 0 when no drawable in this package has that name.
                image.setImageResource(hogansheroes.this.getResources().getIdentifier(hogansheroes.this.IMGNAME, "drawable", hogansheroes.this.getPackageName()));
                dialog.show();
            }
        });
        Button downloadring = findViewById(R.id.download);
        downloadring.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Saves at once when the permission is held; otherwise requestPerms asks, and a
                // grant resumes the save in onRequestPermissionsResult.
                if (hasPermissions()) {

                    saveringtone();
                } else
                    requestPerms();
            }
        });
        Button watchv = findViewById(R.id.watch);
        watchv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Sound stops before the video screen opens; this screen finishes, and the video
                // screen's back action recreates it.
                if (hogansheroes.this.mp != null) {
                    hogansheroes.this.mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), hogansheroeswatch.class);
                hogansheroes.this.finish();
                hogansheroes.this.startActivityForResult(myIntent, 0);
            }
        });
        Button stopbtn = findViewById(R.id.stop);
        stopbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only halts playback; mp remains assigned until the next listen click or
                // onDestroy releases it.
                if (hogansheroes.this.mp != null) {
                    hogansheroes.this.mp.stop();
                }
            }
        });
    }

    /**
     * Returns false as soon as a listed permission is missing and true when all pass; the array
     * holds only the storage write permission.
     */
    private boolean hasPermissions() {
        int res;
        boolean granted = false;
        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return granted;
            }
        }
        granted = true;
        return granted;
    }

    private void requestPerms() {
        // Shows the reason before the system prompt; pressing OK requests the permission, but only
        // on API 23 and above.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                }).setNegativeButton(" ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Starts false for an empty result array, which the system delivers when the request is
        // interrupted; a case other than this request code then overrides it with false as well.
        boolean allowed = grantResults.length > 0;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {

                    // Every entry must be granted; for example [GRANTED, DENIED] ends false after
                    // the second entry.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                allowed = false;
                break;

        }

        if (allowed) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // True only after an ordinary denial, not once the user chose never to be asked
                // again, so the toast appears in the first case only.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Downloads audioUrl to ringtonePath on a background thread, registers the file in the media
     * store as a ringtone and sets it as the default, then toasts the outcome. It must be called
     * on the UI thread because it shows a ProgressDialog and stops mp.
     */
    private void saveringtone() {
        if (mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(hogansheroes.this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);

        new Thread() {
            public void run() {
                boolean done = false;
                try {
                    // Missing parent directories are created; if creation fails the IOException
                    // skips the download and the failure toast follows.
                    File ringtonepath = new File("/storage/emulated/0/Download/audio/ringtones");
                    if (!ringtonepath.exists()) {
                        if (!ringtonepath.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    // Opened before the output file, so if the connection fails no file is created
                    // or truncated.
                    BufferedInputStream bis = new BufferedInputStream(new URL(audioUrl).openStream());
                    try {
                        // If this constructor throws, the inner try is never entered, nothing is
                        // deleted, and the outer finally still closes bis.
                        FileOutputStream fos = new FileOutputStream(ringtonePath);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
                            byte[] buffer = new byte[1024];
                            // Reads up to 1024 bytes per call until -1 marks the end; for example
                            // a 3,000-byte body might arrive as 1024, 1024 and 952 bytes.
                            int readed = bis.read(buffer, 0, 1024);
                            while (readed != -1) {
                                bos.write(buffer, 0, readed);
                                readed = bis.read(buffer, 0, 1024);
                            }
                            // Closing bos flushes its buffer into fos; a failure here still
                            // reaches the catch, which removes the incomplete file.
                            bos.close();
                        } catch (Exception e) {
                            // Removes a partial download before rethrowing, so the outer catch
                            // logs the error and done stays false.
                            new File(ringtonePath).delete();
                            throw e;
                        } finally {
                            // Runs on every path out of the copy, after the delete when it failed,
                            // so the file handle is closed.
                            fos.close();
                        }
                    } finally {
                        // The outer finally closes the network stream whether or not the file
                        // could be opened or written.
                        bis.close();
                    }
                    // done marks a completed download only; a failure in the media store steps
                    // below is logged but the success message still shows.
                    done = true;
                    // Register the downloaded file with the media store and make it the default ringtone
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
                    // getContentUriForPath chooses the internal or external audio table by path;
                    // this path lies on external storage.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);

                    // Makes the inserted media store row the system default ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(hogansheroes.this,
                            RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                    Log.e("MP", "Saving ringtone failed", e);
                }
                final boolean saved = done;

                // Dismissal and the toast run on the UI thread on every outcome; the catch absorbs
                // failures when the screen has already gone.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    saved ? "The ringtone has been saved, please select it in your phones settings."
                                            : "The ringtone could not be saved."
                                    , Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }
}
