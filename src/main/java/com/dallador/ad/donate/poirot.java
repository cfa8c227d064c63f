/*
 * Builds a full-screen page for one television theme whose buttons stream the theme audio, show an
 * HTML summary with a picture, save the audio as the default phone ringtone, open the video page,
 * or stop playback. Loading and saving run on a new background thread and report back through
 * runOnUiThread, which dismisses the progress dialog and shows the outcome. The player field mp
 * and the paused and held flags are touched only on the UI thread, so lifecycle methods and
 * buttons agree on whether a player exists. Saving runs only after the storage permission check
 * passes, or after the explanation dialog and a granted request.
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

public class poirot extends Activity {

        /**
         * The Listen button streams this address. It is the same address as audioUrl, so
         * change both together.
         */
        Uri audioUri = Uri.parse("http://themes.example/poirot.mp3");
        /**
         * Only the file name. saveringtone joins it to the ringtones folder to build the path it
         * records in MediaStore, while the bytes are written to ringtonePath. So this must equal
         * the last part of that path, e.g. "poirot.mp3" for ".../ringtones/poirot.mp3".
         */
        String song = "poirot.mp3";
        /**
         * Resolved at tap time by getIdentifier as a drawable name in this package; if no drawable
         * has this name the lookup returns 0.
         */
        String IMGNAME = "poirot";
        /**
         * Source that saveringtone downloads in chunks on its worker thread.
         */
        String audioUrl = "http://themes.example/poirot.mp3";
        /**
         * Destination of the download; a failed download that had already opened this file deletes
         * it again. Its folder must be the one saveringtone creates.
         */
        String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/poirot.mp3";
        /**
         * Used as the title of the summary dialog and as both TITLE and ARTIST of the saved
         * MediaStore entry.
         */
        String artist = "Agatha Christie's Poirot";
        /**
         * This is rendered through Html.fromHtml, so only entities like &nbsp; and simple tags
         * such as b and br display as formatting.
         */
        String biodescription = "<b>First Aired:</b>&nbsp; 1989 <br><br><b>Last Episode:</b> &nbsp;2013<br><br><b>Summary:</b>&nbsp; From England to Egypt, accompanied by his elegant and trustworthy sidekicks, the intelligent yet eccentrically-refined Belgian detective Hercule Poirot pits his wits against a collection of first class deceptions.";

        /**
         * Holds at most one player, and null means none. It is assigned only on the UI thread
         * after a load succeeds, and cleared when Listen replaces it or the page is destroyed.
         */
        MediaPlayer mp = null;
        // A theme that finishes loading while the screen is paused waits for resume.
        boolean paused, held;

        /**
         * Back opens eightythree in place of the previous screen. The player is only stopped here;
         * onDestroy releases it once finish takes effect.
         */
        @Override
        public void onBackPressed() {
                if (mp != null) {
                        mp.stop();
                }
                Intent myIntent = new Intent(poirot.this, eightythree.class);
                finish();
                poirot.this.startActivityForResult(myIntent, 0);
                return;
        }

        @Override
        protected void onResume() {
                super.onResume();
                paused = false;
                // held is set only right after a loaded player was stored in mp while paused, so
                // mp is non-null when this starts it.
                if (held) { held = false; mp.start(); }
        }

        /**
         * Setting paused lets a load that finishes in the background see that the page is hidden
         * and hold the player instead of playing it.
         */
        protected void onPause() {
                super.onPause();
                paused = true;
                if (mp != null) {
                        mp.stop();
                }
        }

        /**
         * mp is cleared after release so no later callback on this instance can use a released
         * player.
         */
        @Override
        protected void onDestroy() {
                if (mp != null) {
                        mp.release();
                        mp = null;
                }
                super.onDestroy();
        }

        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // A window feature must be requested before setContentView, which is why title
                // removal comes first.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The tvshows layout supplies the five buttons looked up below; poldark uses the
                // same layout.
                setContentView(R.layout.tvshows);

                Button listen = findViewById(R.id.listen);

                listen.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                                // Any earlier player is stopped and released before a new one
                                // replaces it in mp, because the old reference is dropped after that.
                                if (mp != null) {
                                        mp.stop();
                                        mp.release();
                                        mp = null;
                                }
                                Log.d("MP", "ONCLICK");
                                // The final true makes the dialog an indeterminate spinner, since
                                // the load reports no progress count.
                                final ProgressDialog myPD = ProgressDialog.show(poirot.this,
                                        "Please wait...", "Loading the media file...", true);

                                // MediaPlayer.create with a Uri returns an already prepared
                                // player, so it blocks while the stream is fetched; running it
                                // here keeps the UI thread free.
                                new Thread() {

                                        public void run() {
                                                MediaPlayer created = null;
                                                try {
                                                        Log.d("MP", "STARTING");

                                                        // create returns null when it cannot prepare the
                                                        // stream, and any exception is swallowed below, so
                                                        // both failures leave created null.
                                                        created = MediaPlayer.create(poirot.this,
                                                                audioUri);

                                                } catch (Exception e) {
                                                }
                                                // A final copy is needed because the Runnable below
                                                // captures it.
                                                final MediaPlayer player = created;

                                                // The dialog is a view and must be dismissed on the
                                                // UI thread. Because this comes after the try, it
                                                // closes whether create returned a player or threw.
                                                runOnUiThread(new Runnable() {

                                                        public void run() {
                                                                try {
                                                                        myPD.dismiss();
                                                                } catch (Exception e) {
                                                                }
                                                                // There are three outcomes. With no player, a toast
                                                                // is shown. If the page was destroyed during the
                                                                // load, the player is released here, since onDestroy
                                                                // has already run and never saw it. Otherwise the
                                                                // player becomes mp and plays, or waits in held
                                                                // until onResume if the page is paused.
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

                        public void onClick(View v) {
                                // A new dialog is built on every tap, so nothing from an earlier
                                // one is reused.
                                final Dialog dialog = new Dialog(poirot.this);
                                dialog.setContentView(R.layout.message);
                                dialog.setTitle(artist);

                                TextView text = dialog.findViewById(R.id.text);
                                // fromHtml turns the markup into styled text, e.g. <b>Summary:</b>
                                // becomes a bold label.
                                CharSequence styledText = Html.fromHtml(biodescription);
                                text.setText(styledText);
                                ImageView image = dialog.findViewById(R.id.image);
                                // The image is looked up by name at run time, so the drawable's
                                // resource name and IMGNAME must match.
                                image.setImageResource(getResources().getIdentifier(IMGNAME,
                                        "drawable", getPackageName()));

                                dialog.show();

                        }
                });

                Button download = findViewById(R.id.download);
                download.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                                // request permission
                                if (hasPermissions()) {
                                        // With permission already granted the save starts at once.
                                        // Otherwise the request flow ends in
                                        // onRequestPermissionsResult, which calls saveringtone if
                                        // access is granted.
                                        saveringtone();
                                } else {
                                        requestPerms();
                                }
                        }
                });

                // "Watch Video" button.
                Button watch = findViewById(R.id.watch);
                watch.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                                // This page is finished and poirotwatch opened in its place, so
                                // playback is stopped first; poirotwatch's Back button opens a
                                // fresh poirot.
                                if (mp != null) {
                                        mp.stop();
                                }
                                Intent myIntent = new Intent(v.getContext(), poirotwatch.class);
                                finish();
                                poirot.this.startActivityForResult(myIntent, 0);

                                return;
                        }
                });

                Button stop = findViewById(R.id.stop);
                stop.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                                // Stopping keeps the player in mp; it is released only when Listen
                                // replaces it or the page is destroyed.
                                if (mp != null) {
                                        mp.stop();
                                }
                        }
                });
        }

        // permission stuff
        private boolean hasPermissions() {
                // The check covers only write access to external storage, and the loop returns
                // false at the first permission not granted.
                String[] PERMISSIONS = new String[1];
                PERMISSIONS[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                for (String perms : PERMISSIONS) {
                        if (this.checkCallingOrSelfPermission(perms)
                                != PackageManager.PERMISSION_GRANTED) {
                                return false;
                        }
                }
                return true;
        }

        // display to user why app needs this permission
        private void requestPerms() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. "
                        + "Please accept the storage permission request after pressing OK.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                        String[] PERMISSIONS = new String[1];
                                        PERMISSIONS[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                        // requestPermissions exists only from API level 23; below
                                        // that, tapping OK just closes the dialog.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
                                        }
                                }
                        })
                        .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                        // do nothing
                                }
                        });
                builder.show();
        }

        // Handle permission request responses
        private static final int PERMS_REQUEST_CODE = 123;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
                // allowed starts true only for a non-empty result and is then ANDed with each
                // entry. For example, [GRANTED] gives true. An empty array, which a cancelled
                // request delivers, gives false, as does [DENIED]. Any other request code also
                // gives false.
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

                // On denial the toast appears only while the system would still show a rationale,
                // so after "don't ask again" or below API 23 nothing is shown.
                if (allowed) {
                        saveringtone();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT)
                                .show();
                }
        }

        // Saves the current ringtone to device
        private void saveringtone() {
                if (mp != null) {
                        mp.stop();
                }
                Log.d("MP", "ONCLICK");
                // The dialog stays up until the worker thread's UI callback dismisses it, whatever
                // the outcome.
                final ProgressDialog myPD = ProgressDialog.show(poirot.this, "Please wait...",
                        "Saving your ringtone, go to phone settings to set it....", true);

                new Thread() {

                        public void run() {
                                BufferedInputStream getit = null;
                                BufferedOutputStream bout = null;
                                boolean saved = false;
                                try {
                                        // A missing folder that cannot be created throws here, and
                                        // the catch below turns that into the failure toast.
                                        File sddir = new File(
                                                "/storage/emulated/0/Download/audio/ringtones");
                                        if (!sddir.exists()) {
                                                if (!sddir.mkdirs()) {
                                                        Log.e(TAG, "Create dir in sdcard failed");
                                                        throw new IOException("Create dir in sdcard failed");
                                                }
                                        }
                                        // The copy runs in chunks of up to 1024 bytes and writes
                                        // exactly n bytes each time. For example, a 2500-byte file
                                        // may arrive as 1024, 1024 and 452 bytes before read
                                        // returns -1.
                                        final int BUFFER = 1024;
                                        getit = new BufferedInputStream(new URL(
                                                audioUrl).openStream());
                                        FileOutputStream saveit = new FileOutputStream(
                                                ringtonePath);
                                        bout = new BufferedOutputStream(saveit,
                                                BUFFER);
                                        byte[] data = new byte[BUFFER];
                                        int n = getit.read(data, 0, BUFFER);
                                        while (n != -1) {
                                                bout.write(data, 0, n);
                                                n = getit.read(data, 0, BUFFER);
                                        }
                                        // Closing bout flushes its buffer into the file, so saved
                                        // becomes true only once every byte has reached it.
                                        bout.close();
                                        getit.close();
                                        saveit.close();
                                        // From here on the file counts as saved. A failure in the
                                        // MediaStore insert or the ringtone setting below is
                                        // swallowed by the catch, the file is kept, and the toast
                                        // still reports success.
                                        saved = true;

                                        // Built from the folder and song, this names the same file
                                        // as ringtonePath as long as song matches its last part.
                                        File k = new File("/storage/emulated/0/Download/audio/ringtones",
                                                song);
                                        ContentValues values = new ContentValues();
                                        // DATA records the absolute path, so the media entry
                                        // points at the downloaded file.
                                        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                                        values.put(MediaStore.MediaColumns.TITLE, artist);
                                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                        values.put(MediaStore.Audio.Media.ARTIST, artist);
                                        // These flags list the entry among ringtones only, not
                                        // notifications, alarms or music.
                                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                                        // Insert it into the database
                                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
                                                .getAbsolutePath());
                                        Uri newUri = getContentResolver().insert(uri, values);

                                        // Makes the newly inserted entry the phone's default
                                        // ringtone.
                                        RingtoneManager.setActualDefaultRingtoneUri(poirot.this,
                                                RingtoneManager.TYPE_RINGTONE, newUri);
                                } catch (Exception e) {
                                } finally {
                                        // Closing again here covers a failure mid-copy. Each close
                                        // has its own try, so one failing close does not skip the
                                        // next.
                                        try {
                                                if (bout != null) bout.close();
                                        } catch (Exception e) {
                                        }
                                        try {
                                                if (getit != null) getit.close();
                                        } catch (Exception e) {
                                        }
                                        // A partial file is deleted only if the output stream had
                                        // been opened and the copy did not finish, e.g. a dropped
                                        // connection after 3072 bytes. A missing folder or a
                                        // failed URL open leaves nothing to delete.
                                        if (!saved && bout != null) new File(ringtonePath).delete();
                                }
                                // Copied into a final local so the UI Runnable can capture it.
                                final boolean ok = saved;

                                // Dismissing the dialog and showing the toast must happen on the
                                // UI thread; the try keeps an exception there from escaping the
                                // callback.
                                runOnUiThread(new Runnable() {

                                        public void run() {
                                                try {
                                                        myPD.dismiss();
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
                                                                Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                }
                                        }
                                });
                        }
                }.start();
        }

        /**
         * Tag passed to Log.e when the ringtones folder cannot be created.
         */
        protected static final String TAG = null;
}
