/*
 * Drives one TV-theme screen: the user can stream the theme's audio, read a short HTML bio in a
 * dialog, save the audio as the device's default ringtone, or move to a video screen. Loading the
 * player and downloading the file each run on a new background thread and report back through
 * runOnUiThread. That callback is the only place mp is assigned, so the field is only read and
 * written on the UI thread. The paused and held flags tie the lifecycle callbacks to the loader,
 * so a player that finishes loading while the screen is hidden is started by onResume. Saving
 * checks hasPermissions first and, when storage is not granted, goes through requestPerms and
 * onRequestPermissionsResult before saveringtone runs.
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

public class wkrp extends Activity {

        /**
         * The listen button streams from this URI, but the download copies audioUrl, so the
         * two URLs must be kept equal.
         */
        Uri audioUri =
                Uri.parse("http://media.example/wkrp.mp3");
        /**
         * Directory plus song must equal ringtonePath, because the file written and the path
         * registered with MediaStore are built separately.
         */
        String song="wkrp.mp3";
        /**
         * saveringtone's worker opens this with URL.openStream, so it must be an absolute URL that
         * java.net.URL can parse; a malformed value ends the save in the catch with nothing
         * written.
         */
        String audioUrl="http://media.example/wkrp.mp3";
        /**
         * Target of FileOutputStream and of the cleanup delete; its folder must be the one
         * saveringtone creates, because FileOutputStream does not create missing directories.
         */
        String ringtonePath="/storage/emulated/0/Download/audio/ringtones/wkrp.mp3";
        /**
         * Serves as the bio dialog title and as both TITLE and ARTIST of the MediaStore row the
         * saved ringtone gets.
         */
        String artist="WKRP in Cincinnati";
        /**
         * Fed to Html.fromHtml, where plain newlines collapse to spaces, so line breaks must be
         * written as br tags as done here.
         */
        String biodescription="<b>First Aired:</b>&nbsp; 1978 <br><br><b>Last Episode:</b> &nbsp;1982<br><br><b>Summary:</b>&nbsp; The staff of a struggling radio station have a chance at success after the new programming director changes the format to rock music";
        /**
         * Stays null until the first listen. It is set on the UI thread once loaded and released
         * before the next listen, so each listen builds a new player.
         */
        MediaPlayer mp=null;
        // A theme that finishes loading while the screen is paused waits for resume.
        boolean paused, held;
        protected static final String TAG = null;

        @Override
        public void onBackPressed(){
            // Only stops the clip; finish below leads to onDestroy, which releases it.
            if (mp != null) mp.stop();
            // Back goes to a new seventythree screen instead of the default pop, and finish
            // removes this one from the stack.
            Intent i = new Intent(this, seventythree.class);
        finish();
        startActivityForResult(i, 0);}

        @Override
        protected void onResume() {
            super.onResume();
            // paused is cleared before the held check so a loader finishing after this point plays
            // directly rather than parking its player.
            paused = false;
            // held is set only right after mp is assigned in the loader callback, so mp is
            // non-null whenever held is true here.
            if (held) { held = false; mp.start(); }
        }

        protected void onPause() {
            super.onPause();
            // From here until onResume, a finishing loader stores its player and sets held instead
            // of playing behind another screen.
            paused = true;
            // The player object is kept; only onDestroy or the next listen releases it.
            if (mp != null) mp.stop();
        }

        @Override
        protected void onDestroy() {
            // A loader still running at this point finds isDestroyed true in its callback and
            // releases its own player, so nothing is assigned to mp after this.
            if (mp != null) {
                mp.release();
                mp = null;
            }
            super.onDestroy();
        }

        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, otherwise the framework
            // throws, so these three calls must stay in this order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);




        Button listen = findViewById(R.id.listen);
                listen.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Release any clip still playing so two players never sound at once.
                        if (mp!=null) {
                            mp.release();
                            mp = null;
                        }
                        Log.d("MP","ONCLICK");
                        // Shown before the thread starts and dismissed in the UI callback on every
                        // outcome; the last argument makes it indeterminate.
                        final ProgressDialog myPD = ProgressDialog.show(wkrp.this, "Please wait...", "Loading the media file...", true);
                        // A bare Thread has no link to the activity's lifecycle and can finish
                        // after the screen is gone, which the isDestroyed branch below handles.
                        new Thread() {
                            public void run() {
                                // Stays null if create throws as well, so an exception and a null
                                // return both end in the same toast branch.
                                MediaPlayer created = null;
                                try {
                                    Log.d("MP","STARTING");
                                    // MediaPlayer.create prepares synchronously and can block on
                                    // the network, hence the worker thread. It returns null on
                                    // failure.
                                    created = MediaPlayer.create(wkrp.this, audioUri);
                                } catch (Exception e) {
                                }
                                // Copied to a final local because the anonymous Runnable can
                                // capture only effectively final variables, and created is
                                // reassigned above.
                                final MediaPlayer player = created;
                                // mp is written only inside this UI-thread callback, never from
                                // the worker thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // Guarded because dismissing can throw once the
                                            // activity's window is gone; the error is ignored so
                                            // the branches below still run.
                                            myPD.dismiss();
                                        }
                                        catch (Exception e){}
                                        if (player == null) {
                                            Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                        } else if (isDestroyed()) {
                                            player.release();
                                        } else {
                                            mp = player;
                                            // Example: the user taps listen and switches apps
                                            // before loading ends; paused is true, held becomes
                                            // true, and onResume later calls start.
                                            if (paused) held = true; else mp.start();
                                            Log.d("MP","STARTED");
                                        }
                                    }
                                });
                            }
                        }.start();

                    }
                });


                Button bio= findViewById(R.id.bio);
                bio.setOnClickListener(new android.view.View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // A new dialog is built on each press and no reference is kept; it lives
                        // until the user dismisses it.
                        final Dialog dialog = new Dialog(wkrp.this);
                        dialog.setContentView(R.layout.message);
                        dialog.setTitle(artist);
                        // Looked up in the dialog's own view tree, which exists only after
                        // setContentView above, so the message layout must contain text and image.
                        final TextView text=dialog.findViewById(R.id.text);
                        // Renders the bold labels and line breaks in biodescription; &nbsp;
                        // becomes a non-breaking space.
                        final CharSequence styledText = Html.fromHtml(biodescription);
                        text.setText(styledText);
                        ImageView image = dialog.findViewById(R.id.image);
                        image.setImageResource(R.drawable.wkrp);
                        dialog.show();

                    }
                });

                    Button download= findViewById(R.id.download);
                    download.setOnClickListener(new android.view.View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Checked on every press, so a grant given later in system settings is
                            // picked up; when granted, saving starts without the explanation
                            // dialog.
                            boolean permitted = wkrp.this.hasPermissions();
                            if (permitted) {
                                wkrp.this.saveringtone();
                            } else {
                                // The answer to the request arrives later in
                                // onRequestPermissionsResult, which starts the save if it was
                                // granted.
                                requestPerms();
                            }
                        }});

                    Button watch= findViewById(R.id.watch);
                    watch.setOnClickListener(new android.view.View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            // Stops sound before leaving; the release happens in onDestroy after
                            // finish.
                            if (mp!=null) mp.stop();
                            // wkrpwatch's back handler starts a new wkrp, since this instance is
                            // finished here.
                            Intent myIntent = new Intent(v.getContext(), wkrpwatch.class);
            finish();
            startActivityForResult(myIntent, 0);
}
});

                        Button stop = findViewById(R.id.stop);
                        stop.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // The player stays allocated after stop; the next listen releases
                                // it and builds a fresh one.
                                if (mp!=null) mp.stop();
                            }
                        });
                    }

    /**
     * Returns true only if every entry in perms is granted, stopping at the first one that is not.
     * requestPerms asks only for write storage, so an entry added here must be added there too or
     * the prompt will not ask for it.
     */
    private boolean hasPermissions() {
        String[] perms = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perm : perms) {
            int checkVal = this.checkCallingOrSelfPermission(perm);
            if (checkVal != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A result carrying any other code takes the default branch of onRequestPermissionsResult and
     * counts as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    private void requestPerms() {

        // The explanation comes first; the system prompt appears only after OK is pressed.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(wkrp.this);
        builder1.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                };
                        // requestPermissions exists only from API level M, so on older devices OK
                        // closes the dialog without asking.
                        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                            wkrp.this.requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }}
                }).setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // The other button just closes the dialog: nothing is requested or saved.
                    public void onClick(DialogInterface dialog, int id) {}
                });
        builder1.show();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Example: grantResults holding one GRANTED gives true and the save starts; one DENIED
        // gives false.
        boolean result = false;
        switch (permsRequestCode) {
            case PERMS_REQUEST_CODE:
                // Starts true if there are results and is cleared by any denial, so saving needs
                // every requested permission. An empty grantResults leaves it false.
                result = grantResults.length > 0;
                for (int res : grantResults) {
                    result = result && res == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                result = false;
                break;
        }
        if (result) {
            wkrp.this.saveringtone();
        } else   {
            // shouldShowRequestPermissionRationale is true after a plain denial and false once the
            // user chose not to be asked again, so only the former gets the toast; the SDK check
            // guards a method added in M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && wkrp.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called on the UI thread from the download button or the permission callback; it stops
     * playback, shows a progress dialog and leaves the download, file write and MediaStore
     * registration to a worker thread that reports back via runOnUiThread.
     */
    private void saveringtone() {

        if (mp!=null) mp.stop();
                        Log.d("MP","ONCLICK");
                        final ProgressDialog myPD = ProgressDialog.show(wkrp.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
                        new Thread() {
                            public void run() {
                                // Declared before the try so finally can close them; null means
                                // that stream was never opened.
                                BufferedInputStream getit = null;
                                BufferedOutputStream bout = null;
                                // Becomes true only once all bytes are written and the streams
                                // closed; it drives both the delete in finally and the toast text.
                                // An exception in the MediaStore steps after that still leaves it
                                // true.
                                boolean saved = false;
                                try {
                                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                                    // mkdirs also creates missing parents. When it fails, nothing
                                    // is downloaded.
                                    if (!sddir.exists())
                                    {
                                        if (!sddir.mkdirs())
                                        {
                                            Log.e(TAG, "Create dir in sdcard failed");
                                            throw new IOException("Create dir in sdcard failed");
                                        }
                                    }
                                    // The first network step: if opening fails, no output stream
                                    // exists yet, bout stays null and finally deletes nothing.
                                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                                    // The 1024-byte buffer matches the read chunk size below.
                                    bout = new BufferedOutputStream(saveit, 1024);
                                    byte data[] = new byte[1024];
                                    // read can return fewer than 1024 bytes, so exactly readed
                                    // bytes are written each pass, and -1 means end of stream.
                                    // Example: a 2500-byte file might arrive as 1024, 1024 and
                                    // 452, then -1.
                                    int readed = getit.read(data, 0, 1024);
                                    while (readed != -1)
                                    {
                                        bout.write(data, 0, readed);
                                        readed = getit.read(data, 0, 1024);
                                    }
                                    // Closing bout flushes its last buffered bytes into saveit and
                                    // closes it, so the file is complete before saved is set; the
                                    // two closes after it do nothing more.
                                    bout.close();
                                    getit.close();
                                    saveit.close();
                                    saved = true;
                                    // k only supplies an absolute path for the DATA column and the
                                    // content URI; no file is opened through it.
                                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                                    values.put(MediaStore.MediaColumns.TITLE, artist);
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                                    // Flags the row as a ringtone and not as a notification, alarm
                                    // or music.
                                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                    // Picks the internal or external audio table from the path; a
                                    // path on shared storage selects the external one.
                                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                                    Uri newUri = wkrp.this.getContentResolver().insert(uri, values);
                                    // Sets the system default ringtone to the new row; an
                                    // exception from here on is swallowed by the catch while saved
                                    // is already true, so the success toast still shows.
                                    RingtoneManager.setActualDefaultRingtoneUri(wkrp.this, RingtoneManager.TYPE_RINGTONE, newUri);

                                } catch (Exception e) {
                                } finally {
                                    // Each close has its own guard so a failure closing one stream
                                    // still lets the other close; closing an already closed stream
                                    // does nothing.
                                    try {
                                        if (bout != null) bout.close();
                                    }
                                    catch (Exception e){}
                                    try {
                                        if (getit != null) getit.close();
                                    }
                                    catch (Exception e){}
                                    // saved false with bout set means the file was opened but not
                                    // finished, so the fragment is removed. Example: the
                                    // connection drops after three chunks, read throws, and the
                                    // 3072 bytes already written are deleted here.
                                    if (!saved && bout != null) new File(ringtonePath).delete();
                                }
                                final boolean ok = saved;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            myPD.dismiss();
                                            // The application context keeps the toast independent
                                            // of this activity, which may be finishing by now.
                                            Toast toast = Toast.makeText(getApplicationContext(),
                                                    ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                        catch (Exception e){}
                                    }
                                });
                            }
                        }.start();

                    }
    }
