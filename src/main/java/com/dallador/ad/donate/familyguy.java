/*
 * Screen for one TV show's theme that streams the audio, shows a short bio dialog, saves the theme
 * as the device's default ringtone, and hands off to a video screen. A listen click loads a
 * MediaPlayer on a background thread and hands it to the shared mediaPlayer field back on the UI
 * thread. There, playToken, paused and held decide whether the player is dropped, started now or
 * started on resume. Saving first checks storage write access; if it is missing, an explanation
 * dialog asks for it and onRequestPermissionsResult calls saveringtone once it is granted.
 * saveringtone downloads to ringtonePath, registers the file in the media store, makes it the
 * default ringtone and reports the outcome with a toast.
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

public class familyguy extends Activity {
    /**
     * audioUri and audioUrl hold the same address. Playback streams from the Uri, and the
     * ringtone download opens the string.
     */
    Uri audioUri = Uri.parse("http://media.example/familyguy.mp3");
    /**
     * saveringtone joins this name to the ringtones directory to build the media-store entry, so
     * it must match the last segment of ringtonePath.
     */
    String song = "familyguy.mp3";
    /**
     * The bio dialog resolves this drawable name at runtime through getIdentifier, which yields 0
     * when no drawable has that name.
     */
    String IMGNAME = "familyguy";
    String audioUrl = "http://media.example/familyguy.mp3";
    /**
     * The download is written here, but the media-store entry is built from the ringtones
     * directory plus song, so both must name the same file.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/familyguy.mp3";
    /**
     * Used as the bio dialog title and as both title and artist of the media-store entry.
     */
    String artist = "Family Guy";
    /**
     * Html.fromHtml turns the bold tags, line breaks and non-breaking spaces into styled text for
     * the bio dialog.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1999 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; In a wacky Rhode Island town, a dysfunctional family strive to cope with everyday life as they are thrown from one crazy scenario to another.";
    /**
     * Holds the current player or null; only the UI thread assigns it, and the listen click and
     * onDestroy release it before dropping it.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Counts audio loads: each listen click takes the next value and onDestroy bumps it, so a load
     * that finishes with an older value is released instead of stored. Example: two quick clicks
     * take tokens 1 and 2; when load 1 finishes, playToken is 2, so that player is released and
     * only load 2 plays.
     */
    int playToken = 0;
    /**
     * Stops playback but leaves the release to onDestroy, then closes this screen and opens the
     * ninety screen.
     */
    @Override
    public void onBackPressed() {if(mediaPlayer != null){mediaPlayer.stop();} Intent intent = new Intent(this, ninety.class); this.finish(); startActivityForResult(intent, 0);}
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is only set right after mediaPlayer was assigned, so the player is non-null when
        // this deferred start runs.
        if (held) { held = false; mediaPlayer.start(); }
    }

    /**
     * paused is set before stopping, so a load that completes while the screen is hidden is held
     * rather than started.
     */
    @Override
    protected void onPause() {super.onPause(); paused = true;if (mediaPlayer != null) { mediaPlayer.stop();}}
    /**
     * Bumping playToken first makes a load still in flight release its own player, instead of
     * storing it on a destroyed screen.
     */
    @Override
    protected void onDestroy() {super.onDestroy();playToken++;if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null;}}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Stops and releases any earlier player before a new one replaces the field.
                if(mediaPlayer != null){mediaPlayer.stop();mediaPlayer.release();mediaPlayer = null;}
                // Captured before the load starts, so the UI-thread callback can tell whether a
                // newer click or onDestroy has happened since.
                final int token = ++playToken;
                Log.d("MP", "ONCLICK");
                // MediaPlayer.create prepares the stream synchronously, so it runs on a worker
                // thread behind an indeterminate spinner. Any exception leaves created null and is
                // treated as a failed load.
                final ProgressDialog myPD = ProgressDialog.show(familyguy.this, "Please wait...", "Loading the media file...", true);new Thread() {public void run() {MediaPlayer created = null;try {Log.d("MP","STARTING");created = MediaPlayer.create(familyguy.this, audioUri);} catch (Exception e) {}
                        final MediaPlayer player = created;
                        // Errors from dismissing are ignored, so a dialog whose window is already
                        // gone does not stop the rest of the callback.
                        runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();} catch (Exception e) {}
                            if (player == null) {Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show(); return;}
                            // A load superseded by a later click or by onDestroy frees its own
                            // player.
                            if (token != playToken) {player.release(); return;}
                            // While the screen is paused, the player is kept but not started;
                            // onResume starts it and clears held.
                            mediaPlayer = player; if (paused) held = true; else player.start(); Log.d("MP","STARTED");}});}}.start();}});
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {public void onClick(View v) {
                // Builds a fresh dialog on each tap; the title and HTML bio come from fields, and
                // the picture is looked up by IMGNAME.
                final Dialog dialog = new Dialog(familyguy.this);dialog.setContentView(R.layout.message);dialog.setTitle(artist);TextView text = dialog.findViewById(R.id.text);String data = (biodescription);Spanned spanned = Html.fromHtml(data);text.setText(spanned);ImageView image = dialog.findViewById(R.id.image);int resID = getResources().getIdentifier(IMGNAME , "drawable", getPackageName());image.setImageResource(resID);dialog.show();}});
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without write access the explanation dialog runs first, and saving continues
                // from onRequestPermissionsResult.
                if(hasPermissions()) {
                    saveringtone();
                } else {
                    requestPerms();
                }
            }});
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            // Stops audio, finishes and opens the video screen; the player itself is released in
            // onDestroy.
            public void onClick(View v) {if(mediaPlayer != null){mediaPlayer.stop();} Intent myIntent = new Intent(v.getContext(), familyguywatch.class);familyguy.this.finish();startActivityForResult(myIntent, 0);}});
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            // Only stops; the player stays in mediaPlayer until the next listen click or onDestroy
            // releases it.
            public void onClick(View v) {if(mediaPlayer != null){mediaPlayer.stop();}}});}
    /**
     * Returns true only when every listed permission is granted; the list holds just storage
     * write.
     */
    private boolean hasPermissions() {
        final String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            int res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }return true;}
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;
    private void requestPerms() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // OK asks the system only on Android 6.0 and later, where runtime permission requests
        // exist.
        dialog.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.");dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, PERMS_REQUEST_CODE);
                }
            }});
        // The blank-labelled negative button has an empty handler, so pressing it only closes the
        // dialog.
        dialog.setNegativeButton(" ", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
        }});
        dialog.show();
    }

    /**
     * Saves only when the result carries this screen's request code and grantResults is
     * non-empty with every result granted. Any other request code counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so allowed starts false and no
        // grant loop can turn it true.
        boolean allowed = grantResults.length > 0;

        switch (requestCode){
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    // ANDs each result in, so a single denial makes allowed false.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                } break;
            default:
                allowed = false;
                break;
        }    if (allowed){
            //user granted
            saveringtone();

        } else {
            //user rejected
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Appears only when the system says a rationale should be shown, which is after an
                // ordinary denial; after a permanent denial nothing is shown.
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();

            }
        }

    }
    /**
     * Downloads the theme into the ringtones directory, registers it in the media store as a
     * ringtone, and sets it as the default ringtone. Network and file work run on a background
     * thread. Afterwards the progress dialog closes and a toast with the result is shown on the UI thread.
     */
    private void saveringtone(){
        if(mediaPlayer != null){mediaPlayer.stop();}
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(familyguy.this, "Please wait...", "Saving your " +
                "ringtone, go to phone settings to set it....", true);new Thread() {
            public void run() {
                // ok turns true once the file is fully written, so a later failure in the
                // media-store steps still ends with the success toast.
                boolean ok = false;
                try
                {
                    // set the download URL, a url that points to a file on the internet
                    // this is the file to be downloaded
                    URL url = new URL(audioUrl);

                    // Directory the ringtone is saved into
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    // A directory that cannot be created aborts the save through the outer catch.
                    if (!sddir.exists()) {
                        if (sddir.mkdirs() == false) {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }

                    // Stream used for reading the data from the internet
                    BufferedInputStream in = new BufferedInputStream(url.openStream ());
                    // The nested blocks close each stream even when copying fails: the inner
                    // finally closes out and the outer one closes in.
                    try {
                    // Stream used for writing the data to the file
                    FileOutputStream out = new FileOutputStream(ringtonePath);
                    try {
                    BufferedOutputStream bout = new BufferedOutputStream(out, 1024);
                    byte[] data = new byte[1024];
                    int readed;

                    // Copies up to 1024 bytes per read until read returns -1, writing only readed
                    // bytes. For example, a 2500-byte body could arrive as 1024, 1024 and 452.
                    readed = in.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = in.read(data, 0, 1024);
                    }

                    // Closing bout first flushes its buffered tail into the file; the closes in
                    // the finally blocks then act on streams that are already closed.
                    bout.close();
                    in.close();
                    out.close();
                    } catch (Exception e) {
                        // Removes the partial file and rethrows, which skips ok and the
                        // media-store steps.
                        new File(ringtonePath).delete();
                        throw e;
                    } finally {
                        out.close();
                    }
                    } finally {
                        in.close();
                    }
                    ok = true;

                    // Same file as ringtonePath, rebuilt from the directory and song.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

                    ContentValues values = new ContentValues();
                    // Points the media-store row at the written file and flags it as a ringtone
                    // only.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // getContentUriForPath picks the external or internal audio table from the
                    // path, and the URI of the inserted row becomes the default ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(familyguy.this, RingtoneManager.TYPE_RINGTONE, newUri);

                }  catch (Exception e) {}
                final boolean saved = ok;
                runOnUiThread(new Runnable() {public void run() {
                    // Runs after success or failure alike; errors from dismissing or toasting are
                    // ignored.
                    try {myPD.dismiss();Toast.makeText(getApplicationContext(), saved ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();} catch (Exception e) {}
                }});}}.start();}
}
