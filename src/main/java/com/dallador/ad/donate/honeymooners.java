/*
 * Runs one TV show's detail screen. Listen creates the theme's MediaPlayer off the UI thread and
 * starts, holds or discards it on the UI thread depending on the lifecycle state. Bio shows an
 * HTML description with a drawable found by name, stop halts playback, and watch switches to the
 * video screen. Download saves the theme as the default ringtone only after storage permission,
 * either already granted or requested through requestPerms and confirmed in
 * onRequestPermissionsResult. mp, paused and held are the state shared between the lifecycle
 * callbacks and the loader's callback.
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
import java.io.InputStream;
import java.net.URL;

public class honeymooners extends Activity {
    /**
     * Playback source; audioUrl is the download source for the same file, so both change
     * together.
     */
    Uri audioUri = Uri.parse("http://media.example/honeymooners.mp3");
    /**
     * Registration name for the saved file; it has to equal the file name at the end of
     * ringtonePath, since the file is written to one and registered from the other.
     */
    String song = "honeymooners.mp3";
    /**
     * Looked up as a drawable name at runtime; getIdentifier gives 0 if none matches.
     */
    String IMGNAME = "honeymooners";
    String audioUrl = "http://media.example/honeymooners.mp3";
    /**
     * Where the download is written, and the file removed after an unfinished save.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/honeymooners.mp3";
    String artist = "The Honeymooners";
    String biodescription = "<b>First Aired:</b>&nbsp; 1955 <br><br><b>Last Episode:</b> &nbsp;1956<br><br><b>Summary:</b>&nbsp; A bus driver and his sewer worker friend struggle to strike it rich while their wives look on with weary patience.";
    /**
     * mp is only set on the UI thread and is null before the first successful load; the request
     * code is the one onRequestPermissionsResult accepts.
     */
    MediaPlayer mp = null; protected static final String TAG = null; private static final int PERMS_REQUEST_CODE = 123;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Stops playback before finishing and opening the fifties screen, so the theme does not carry
     * over.
     */
    @Override public void onBackPressed() { if (mp != null) mp.stop(); Intent intent = new Intent(this, fifties.class); int requestCode = 0; finish(); startActivityForResult(intent, requestCode); }
    /**
     * held means a load completed while paused and mp was already assigned; it is cleared before
     * starting so only one resume starts playback.
     */
    @Override protected void onResume() { super.onResume(); paused = false; if (held) { held = false; mp.start(); } }
    /**
     * The loader's callback checks paused to decide whether to start now or wait for resume.
     */
    @Override protected void onPause() { super.onPause(); paused = true; if (mp != null) mp.stop(); }
    /**
     * Released and nulled so later null checks skip the player; a player arriving after this is
     * released via isDestroyed.
     */
    @Override protected void onDestroy() { if (mp != null) { mp.release(); mp = null; } super.onDestroy(); }
    @Override public void onCreate(Bundle savedInstanceState) {
        // The title bar is removed before setContentView, which the window feature request
        // requires.
        super.onCreate(savedInstanceState); requestWindowFeature(Window.FEATURE_NO_TITLE); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); setContentView(R.layout.tvshows);
        Button listen=findViewById(R.id.listen);
        listen.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Any previous player is released before loading another, so two presses never
                // hold two players.
                if (mp != null) { mp.release(); mp = null; } Log.d("MP","ONCLICK");
                // MediaPlayer.create blocks while preparing, so it runs on a worker thread;
                // failure, whether a null return or a swallowed exception, leaves player null.
                final ProgressDialog myPD = ProgressDialog.show(honeymooners.this, "Please wait...","Loading the media file...", true);new Thread() {public void run() { MediaPlayer created = null; try {Log.d("MP","STARTING"); created = MediaPlayer.create(honeymooners.this, audioUri);} catch (Exception e) { } final MediaPlayer player = created;
                // On the UI thread: null gives a toast, a destroyed activity releases the player,
                // paused sets held, otherwise playback starts at once.
                runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();} catch (Exception e) { } if (player == null) Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show(); else if (isDestroyed()) player.release(); else { mp = player; if (paused) held = true; else mp.start();Log.d("MP","STARTED");}}});}}.start();}});
        Button bio = findViewById(R.id.bio);bio.setOnClickListener(new Button.OnClickListener() {
            // The dialog is created anew for each press.
            public void onClick(View v) { final Dialog dialog = new Dialog(honeymooners.this); dialog.setContentView(R.layout.message);
                dialog.setTitle(artist); TextView text = dialog.findViewById(R.id.text); CharSequence styledText = Html.fromHtml(biodescription); text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image); image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName())); dialog.show();}});
        // Goes straight to the save when permission is held, otherwise explains and then asks.
        Button download = findViewById(R.id.download);download.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { if (hasPermissions()) saveringtone(); else requestPerms(); }});
        Button watch = findViewById(R.id.watch);watch.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { if (mp != null) mp.stop(); Intent myIntent = new Intent(v.getContext(), honeymoonerswatch.class); finish(); startActivityForResult(myIntent, 0); }});
        // mp stays assigned after stop, so it is still released on destroy or replaced by the next
        // listen.
        Button stop=findViewById(R.id.stop);stop.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { if (mp != null) mp.stop(); }});
    }
    /**
     * Fails on the first missing permission; with a single entry it mirrors that one permission.
     */
    private boolean hasPermissions() { String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (String perms : PERMISSIONS) { if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) { return false; }} return true;
    }
    private void requestPerms() { AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The runtime request is made only on API 23 and up; the blank negative button only
        // dismisses.
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE }; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE); }}})
                .setNegativeButton(" ",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}});
        builder.show();
    }
    /**
     * Called with the user's answer; a full grant starts saveringtone.
     */
    @Override public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) { boolean allowed = grantResults.length > 0;
        // Every result must be a grant; an empty grantResults counts as denied.
        switch (requestCode) { case PERMS_REQUEST_CODE: for (int res : grantResults) { allowed = allowed && (res == PackageManager.PERMISSION_GRANTED); } break; default: allowed = false; break; }
        // A toast appears only when the rationale check is true, meaning the user has not chosen
        // to stop being asked; otherwise nothing is shown.
        if (allowed){saveringtone();} else { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show(); } }}}
    /**
     * Stops playback, then downloads and registers the ringtone on a background thread behind a
     * progress dialog.
     */
    private void saveringtone(){ if (mp != null) mp.stop(); Log.d("MP","ONCLICK");final ProgressDialog myPD = ProgressDialog.show(honeymooners.this, "Please wait...",
            "Saving your ringtone, go to phone settings to set it....", true);new Thread() {public void run() { InputStream getit = null; BufferedOutputStream bout = null; boolean saved = false; try {String path = "/storage/emulated/0/Download/audio/ringtones";File sddir = new File(path);
            // If the folder cannot be created, the thrown exception is caught below and the save
            // reports failure.
            if(!sddir.exists()) { if (sddir.mkdirs()) {} else {Log.e(TAG, "Create dir in sdcard failed");throw new IOException("Create dir in sdcard failed");}}
            // The network stream is opened first, so a connection failure leaves no output file
            // and bout null.
            getit = new BufferedInputStream(new URL(audioUrl).openStream());FileOutputStream saveit = new FileOutputStream(ringtonePath);
            // Reads 1024 bytes at a time until -1; a 3000-byte file reads 1024, 1024, 952, then
            // -1.
            bout = new BufferedOutputStream(saveit, 1024);byte[] data = new byte[1024];int readed = getit.read(data,0,1024);
            while(readed != -1) { bout.write(data, 0, readed); readed = getit.read(data,0,1024);}bout.close(); getit.close(); saveit.close(); saved = true;
            // From here saved is already true, so errors while registering still report success
            // and leave the file in place.
            File myringfile = new File("/storage/emulated/0/Download/audio/ringtones",song); ContentValues values = new ContentValues();values.put(MediaStore.MediaColumns.DATA, myringfile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, artist); values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3"); values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true); values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); values.put(MediaStore.Audio.Media.IS_ALARM, false);
            // getContentUriForPath chooses the audio content table for this file's location.
            values.put(MediaStore.Audio.Media.IS_MUSIC, false); Uri uri = MediaStore.Audio.Media.getContentUriForPath(myringfile.getAbsolutePath());
            // The inserted row's Uri is set as the default ringtone.
            Uri mystringuri = getContentResolver().insert(uri, values);RingtoneManager.setActualDefaultRingtoneUri(honeymooners.this, RingtoneManager.TYPE_RINGTONE, mystringuri);
        } catch (Exception e) { } finally { try { if (bout != null) bout.close(); } catch (Exception e) { } try { if (getit != null) getit.close(); } catch (Exception e) { } if (!saved && bout != null) new File(ringtonePath).delete(); }
        // A final copy of saved feeds the UI runnable, whose dismiss and toast are guarded in case
        // the activity has gone.
        final boolean ok = saved; runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();
            Toast toast = Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",Toast.LENGTH_LONG); toast.show(); } catch (Exception e) { }}});}}.start();}}
