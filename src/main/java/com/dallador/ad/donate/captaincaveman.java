/*
 * Shows one TV show's theme screen and handles its five buttons. Listen prepares the theme stream
 * on a worker thread, then the UI thread keeps and starts the player only if playRequest still
 * matches the tap. Bio opens a dialog with HTML text and a drawable found by name. Download saves
 * the theme as the default ringtone, asking for write-storage permission first if needed. Watch
 * and back finish this screen and open another. paused and held make a load that finishes during a
 * pause start on resume.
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

public class captaincaveman extends Activity {
    /**
     * Log tag for the folder-creation error and for a failed save.
     */
    protected static final String TAG = null;
    /**
     * Streams the same file that audioUrl downloads, so keep the two URLs in step.
     */
    Uri audioUri = Uri.parse("http://themes.example/captcaveman.mp3");
    /**
     * Must equal the file name at the end of ringtonePath. The file is written to ringtonePath
     * but registered as the ringtones folder plus song.
     */
    String song = "captcaveman.mp3";
    /**
     * Resolved by name to a drawable in the bio dialog; getIdentifier yields 0 when no drawable
     * matches.
     */
    String IMGNAME = "captaincaveman";
    /**
     * The source that saveringtone downloads and copies to ringtonePath.
     */
    String audioUrl = "http://themes.example/captcaveman.mp3";
    /**
     * Its folder must be the one saveringtone creates; otherwise opening the file throws and the
     * failure toast appears.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/captcaveman.mp3";
    /**
     * Used as the bio dialog title and as both TITLE and ARTIST in the MediaStore row.
     */
    String artist = "Captain Caveman";
    /**
     * Passed through Html.fromHtml, so b and br become bold text and line breaks.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1977 <br><br><b>Last Episode:</b> &nbsp;1980<br><br><b>Summary:</b>&nbsp; The adventures of a superhero caveman and a trio of female amateur detectives.";
    /**
     * Assigned only on the UI thread to a load that is still current; released and set to null by
     * the next listen tap and by onDestroy.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Counts listen taps and destroys. A prepared player starts only if no later tap or destroy came in.
     */
    int playRequest = 0;
    /**
     * Given to requestPermissions and checked in onRequestPermissionsResult; any other code counts
     * as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Stops playback and swaps this screen for the seventy screen; finish leads to onDestroy,
     * which releases the player.
     */
    public void onBackPressed() {
        if (mp != null)
            mp.stop();
        Intent intent = new Intent(captaincaveman.this, seventy.class);
        finish();
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only ever set just after mp is assigned, so mp is not null here; clearing held
        // first makes the start happen once.
        if (held) { held = false; mp.start(); }
    }

    protected void onPause() {
        super.onPause();
        // Setting paused before stopping means a load that completes during the pause is held, not
        // started.
        paused = true;
        if (mp != null)
            mp.stop();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Any load still in flight becomes stale, so its callback releases its player rather than
        // storing it on a finished screen.
        playRequest++;
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);

        listen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The earlier player is freed before a new load starts, so repeated taps replace
                // the theme rather than play it twice.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                // Example: taps set playRequest to 1, then 2; when load 1 reports, 1 != 2 and it
                // is released, and only load 2 plays.
                final int request = ++playRequest;

                Log.d("MP", "ONCLICK");

                final ProgressDialog myPD = ProgressDialog.show(captaincaveman.this, "Please wait...",
                        "Loading the media file...", true);

                // MediaPlayer.create prepares the stream before returning, so it runs on this
                // thread to keep the screen responsive.
                new Thread() {
                    public void run() {
                        MediaPlayer player = null;
                        try {
                            Log.d("MP", "STARTING");
                            // create returns null when the stream cannot be prepared, and then
                            // nothing is played.
                            player = MediaPlayer.create(captaincaveman.this, audioUri);

                        } catch (Exception e) {
                        }
                        final MediaPlayer created = player;
                        // The dialog belongs to the UI thread, so it is dismissed there. This runs
                        // whether or not the stream was prepared. The player starts only if no
                        // later tap or destroy came in meanwhile.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch (Exception e) {
                                }
                                // A null player means the load failed and a toast reports it; a
                                // stale one is released, and the current one is started now or
                                // held for onResume.
                                if (created != null) {
                                    if (request == playRequest) {
                                        mp = created;
                                        if (paused) held = true; else mp.start();
                                        Log.d("MP", "STARTED");
                                    } else {
                                        created.release();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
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
            public void onClick(View v) {

                // A new dialog is built from the message layout on every tap.
                final Dialog dialog = new Dialog(captaincaveman.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);

                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml(biodescription);
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }

        });

        Button download = findViewById(R.id.download);

        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saves at once with the permission; otherwise requestPerms asks, and a grant
                // leads back to saveringtone through onRequestPermissionsResult.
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
            public void onClick(View v) {

                // Stops the theme, then finishes and opens the watch screen, whose back button
                // comes back here.
                if (mp != null)
                    mp.stop();

                Intent myIntent = new Intent(v.getContext(), captaincavemanwatch.class);
                captaincaveman.this.finish();
                startActivityForResult(myIntent, 0);
            }

        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops but does not release; mp is released by the next listen tap or by
                // onDestroy.
                if (mp != null)
                    mp.stop();

            }
        });

    }

    /**
     * False at the first permission not granted, true only when all are granted; the array holds
     * only write storage.
     */
    private boolean hasPermissions() {

        String permissions[] =
          {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
          };

        for( String perms : permissions)
        {
            if(checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;

    }

    /**
     * Explains why storage access is needed; OK asks for it, while the other button just
     * dismisses.
     */
    private void requestPerms() {

         android.app.AlertDialog.Builder builder = new AlertDialog.Builder(captaincaveman.this);
             builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. " +
                                "Please accept the storage permission request after pressing OK.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String permissions[] =
                              {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                              };

                            // Runtime requests exist only from API 23 (M); below that, OK only
                            // closes the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                            {
                                requestPermissions(permissions, PERMS_REQUEST_CODE);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // True only when at least one result came back, so an empty grant array is treated as
        // denied.
        boolean storageServiceAccepted = grantResults.length > 0;

        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // Example: [GRANTED] leaves it true, while [GRANTED, DENIED] makes it false.
                for (int res : grantResults) {
                    // if user granted all permissions.
                    storageServiceAccepted = storageServiceAccepted && res == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                storageServiceAccepted = false;
                break;
        }

        if (storageServiceAccepted) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Shows the toast only while the system would still offer a rationale, so a denial
                // the user asked not to be repeated passes silently.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



    /**
     * Stops playback and shows a progress dialog. On a worker thread it creates the folder, copies
     * the download to ringtonePath, adds a MediaStore row and sets that row as the default
     * ringtone. Then the UI thread dismisses the dialog and shows the outcome.
     */
    private void saveringtone() {

        if (mp != null)
            mp.stop();

        Log.d("MP", "ONCLICK");

        final ProgressDialog myPD = ProgressDialog.show(captaincaveman.this, "Please wait...",
                "Saving your ringtone, go to phone settings to set it....", true);

        new Thread() {
            public void run() {
                // Becomes true once the file is fully written; a MediaStore or ringtone error
                // after that still yields the saved message.
                boolean saved = false;
                FileOutputStream saveit = null;
                try {


                    // Must be ringtonePath's folder, since the file is written there.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    if (!sddir.exists()) {
                        // mkdirs also creates missing parent folders. A false result with no
                        // directory present abandons the save.
                        if (!sddir.mkdirs()) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // Download the tone into the ringtones folder
                    BufferedInputStream getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    try {
                        // Creates the file, or truncates one left by an earlier save.
                        saveit = new FileOutputStream(ringtonePath);
                        BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                        byte data[] = new byte[1024];

                        // read returns up to 1024 bytes, or -1 at the end, and only the bytes read
                        // are written. Example: 2500 bytes may come as 1024, 1024, 452, then -1.
                        int readed = getit.read(data, 0, 1024);
                        while (readed != -1) {
                            bout.write(data, 0, readed);
                            readed = getit.read(data, 0, 1024);
                        }

                        // Closing bout pushes its remaining buffered bytes into the file.
                        bout.close();
                    } finally {
                        // The nested finally closes saveit even if closing getit throws.
                        try {
                            getit.close();
                        } finally {
                            if (saveit != null)
                                saveit.close();
                        }
                    }
                    saved = true;


                    // This is the same path as ringtonePath only while song matches its file
                    // name.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    // DATA is the absolute path built from the folder and song.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);

                    // Points the default ringtone at the newly inserted row.
                    RingtoneManager.setActualDefaultRingtoneUri(
                            captaincaveman.this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri);

                } catch (Exception e) {
                    // Logs any failure, including one from MediaStore or RingtoneManager after the
                    // file was written.
                    Log.e(TAG, "Saving the ringtone failed", e);
                    // Removes the partial file only when it was opened and the copy did not
                    // finish.
                    if (!saved && saveit != null) new File(ringtonePath).delete();
                }
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();

                            Toast.makeText(getApplicationContext(),
                                    done ? "The ringtone has been saved, please select it in your phones settings."
                                         : "The ringtone could not be saved.",
                                    Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                        }
                    }
                });

            }
        }.start();

    }
}
