/*
 * Shows a theme screen for one TV show with listen, bio, download, watch and stop buttons. These
 * stream the theme, show a bio dialog, save the theme as the default ringtone, open the video
 * screen, and halt playback. Loading the audio and downloading the ringtone each run on a worker
 * thread behind a modal progress dialog, and each hands its result to the UI thread through
 * runOnUiThread. The MediaPlayer in mp is shared by every handler and lifecycle callback: each
 * listen tap replaces it, several actions stop it, and onDestroy releases it. A missing storage
 * permission is explained, then requested, and saving continues in onRequestPermissionsResult.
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
import java.io.InputStream;
import java.net.URL;

public class goodtimes extends Activity {

    /**
     * Played by the listen button. audioUrl holds the same address as a string for the
     * download, so change both together.
     */
    Uri audioUri = Uri.parse("http://media.example/goodtimes.mp3");
    /**
     * Name of the file inside the ringtone directory. The media-store entry joins that directory
     * with this name, so it must equal the last segment of ringtonePath.
     */
    String song = "goodtimes.mp3";
    /**
     * Drawable resource name resolved at run time by getIdentifier in the bio dialog; if no
     * drawable has this name, the lookup yields 0.
     */
    String IMGNAME = "goodtimes";
    String audioUrl = "http://media.example/goodtimes.mp3";
    /**
     * Download target. Its directory must be the one saveringtone creates, or FileOutputStream
     * cannot open the file.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/goodtimes.mp3";
    /**
     * Serves as the bio dialog title and as both the title and the artist of the ringtone entry in
     * the media store.
     */
    String artist = "Good Times";
    /**
     * Parsed with Html.fromHtml, so the <b> and <br> tags render and &nbsp; becomes a non-breaking
     * space.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1974 <br><br><b>Last Episode:</b> &nbsp;1979<br><br><b>Summary:</b>&nbsp; A poor Afro-American family make the best of things in the Chicago housing projects.";
    /**
     * Null until a load succeeds. It is only assigned on the UI thread, by the load callback and
     * onDestroy.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Comes back in onRequestPermissionsResult; a result with any other code is handled as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Stops any theme, finishes this screen and starts the seventy screen in its place, instead of
     * popping to an earlier screen.
     */
    @Override
    public void onBackPressed()
    {
        if (mp != null)
            mp.stop();

        Intent myIntent = new Intent(this, seventy.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    /**
     * Clears paused and starts a player that finished loading while the screen was paused. held is
     * only set in the same step that assigns mp, so mp is non-null when held is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    /**
     * With paused set, a load that completes now is held instead of started; playback in progress
     * is stopped.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;
        if (mp != null)
            mp.stop();
    }

    /**
     * Releases the player before the base teardown. A load that completes later finds isDestroyed
     * true and releases its own player.
     */
    @Override
    protected void onDestroy()
    {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    protected static final String TAG = null;

    /**
     * The no-title feature and the fullscreen flags must precede setContentView, since window
     * features cannot be requested after content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener()
        {
            @Override

            public void onClick (View view)
            {
                // Stops and releases any previous player first, so a new tap replaces the old
                // theme rather than playing over it.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD = ProgressDialog.show(goodtimes.this, "Please wait...", "Loading the media file...", true);

                // MediaPlayer.create prepares the source synchronously and may block on the
                // network, so it runs on its own thread.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        MediaPlayer created = null;
                        try
                        {
                            Log.d("MP", "STARTING");
                            // create returns null when the source cannot be prepared, and the
                            // user is told below.
                            created = MediaPlayer.create(goodtimes.this, audioUri);
                        }
                        catch (Exception ignored) { }
                        // Held in a final local for capture by the UI-thread runnable.
                        final MediaPlayer player = created;

                        // Work on mp, paused and the dialog happens on the UI thread, ordered with
                        // the lifecycle callbacks that read those fields.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    myPD.dismiss();
                                }
                                catch (Exception ignored) { }
                                // A null player shows a toast. A destroyed screen releases the new
                                // player. Otherwise it is stored in mp and starts now, or waits
                                // with held set until onResume if the screen is paused.
                                if (player == null)
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                else if (isDestroyed())
                                    player.release();
                                else
                                {
                                    mp = player;
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }
                .start();
            }
        });

        // Each tap builds a new dialog from the message layout, with the show name as title, the
        // bio rendered as styled text, and the picture named by IMGNAME.
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                Dialog dialog = new Dialog(goodtimes.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                TextView text = dialog.findViewById(R.id.text);
                Spanned message =  Html.fromHtml(biodescription);
                text.setText(message);
                ImageView image = dialog.findViewById(R.id.image);
                // The picture is looked up by name instead of a compiled drawable reference, so
                // IMGNAME must match a drawable in this package.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                dialog.show();
            }
        });

        // Saving requires storage write access. If it is missing, the request flow ends in
        // onRequestPermissionsResult, which calls saveringtone when access is granted.
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                if (hasPermissions()) {
                    saveringtone();
                }
                else {
                    requestPerms();
                }
            }
        });

        // Stops the theme and swaps this screen for the video screen, whose back button starts
        // this one again.
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                if (mp != null)
                    mp.stop();
                Intent myIntent = new Intent(view.getContext(), goodtimeswatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        // Stops without releasing; the player stays in mp until the next listen tap or onDestroy.
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mp != null)
                    mp.stop();
            }
        });
    }

    /**
     * Returns false at the first permission not granted to this process or its caller; here the
     * list holds only the storage write permission.
     */
    private boolean hasPermissions() {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            if (checkCallingOrSelfPermission(perms)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The explanation dialog comes first, and the system request is made only after OK and only at
     * API level M and above.
     */
    private void requestPerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array leaves this false, so it is treated as a denial.
        boolean allowed = grantResults.length > 0;

        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // All results must be granted. For example, {GRANTED, GRANTED} stays true, while
                // any DENIED turns it false for good.
                for (int res : grantResults) {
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
            // The denial toast appears only when the system says a rationale should be shown;
            // otherwise nothing is displayed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Downloads the audio to ringtonePath, adds it to the media store as a ringtone and makes it
     * the default ringtone. All of this runs on a worker thread while the progress dialog is
     * shown.
     */
    private void saveringtone ()
    {
        // Playback stops before the modal progress dialog appears.
        if (mp != null)
            mp.stop();
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(goodtimes.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread()
        {
            @Override
            public void run()
            {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                // Becomes true only after the whole file is written and the streams are closed. It
                // chooses the toast text and guards the cleanup delete. A media-store failure
                // after that point still reports success.
                boolean saved = false;
                try
                {
                    URL url = null;
                    InputStream is = null;

                    // Must be the parent directory of ringtonePath. mkdirs also creates any
                    // missing parent directories.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // The existence check comes first because mkdirs returns false for a directory
                    // that already exists, which would wrongly abort the save.
                    if(!sddir.exists())
                    {
                        if(!sddir.mkdirs())
                        {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // The network is contacted only after the directory is in place.
                    url = new URL(audioUrl);
                    is = url.openStream();
                    bis = new BufferedInputStream(is);
                    FileOutputStream fos = new FileOutputStream(ringtonePath);
                    bos = new BufferedOutputStream(fos, 1024);
                    // The copy loop writes exactly the count each read returns and stops at -1.
                    // For example, 3000 bytes arrive as 1024, 1024, 952, then end.
                    byte[] data = new byte[1024];
                    int current = bis.read(data, 0, data.length);

                    while(current != -1) {
                        bos.write(data, 0, current);
                        current = bis.read(data, 0, data.length);
                    }

                    // Closing bos flushes the remaining buffered bytes and closes fos with it; the
                    // fos.close call after it does nothing more.
                    bos.close();
                    bis.close();
                    fos.close();
                    saved = true;

                    // Register the downloaded file with the media store and make it the default ringtone
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();
                    // DATA is the directory joined with song, the same file that ringtonePath
                    // named for the download.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // Marks the entry as a ringtone and clears the notification, alarm and music
                    // flags.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // The audio table is chosen from the file path, and the Uri returned by insert
                    // is set as the default phone ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(goodtimes.this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri);
                }
                catch (Exception ignored) { }
                finally
                {
                    // A second close covers a copy that threw partway. A repeat close has no
                    // effect here, and its errors are ignored.
                    try { if (bos != null) bos.close(); } catch (Exception ignored) { }
                    try { if (bis != null) bis.close(); } catch (Exception ignored) { }
                    // A partial file can only exist once the output stream was opened, so the
                    // delete is skipped for earlier failures.
                    if (!saved && bos != null) new File(ringtonePath).delete();
                }
                // Final copy of the outcome for the UI runnable.
                final boolean ok = saved;

                // Dismissing the dialog and showing the toast run on the UI thread; an exception
                // there, such as one from a screen already gone, is ignored.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception ignored) { }
                    }
                });
            }
        }
        .start();
    }
}
