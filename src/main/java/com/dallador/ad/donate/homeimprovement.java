/*
 * Runs one TV show's detail screen. The listen button loads the theme audio into a MediaPlayer on
 * a background thread and hands it back to the UI thread. Bio opens a dialog with an HTML
 * description and a drawable looked up by name, and download saves the audio as the default
 * ringtone. The player field mp and the flags paused and held are shared between the lifecycle
 * callbacks and the loader's UI-thread callback, so a load that finishes while the screen is
 * paused waits for onResume. Saving needs storage permission: download checks it first, otherwise
 * the request goes out through requestPerms and returns in onRequestPermissionsResult before
 * saveringtone runs.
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

public class homeimprovement extends Activity {
    /**
     * Used for playback only; audioUrl names the same file for the download, so a new track
     * needs both changed.
     */
    Uri audioUri = Uri.parse("http://media.example/homeimprovement.mp3");
    /**
     * File name the saved copy is registered under in MediaStore; it must match the last segment
     * of ringtonePath, because the bytes are written to ringtonePath but registered from the
     * ringtones folder plus this name.
     */
    String song = "homeimprovement.mp3";
    /**
     * Resolved at runtime with getIdentifier as a drawable name, which yields 0 when no drawable
     * of that name exists.
     */
    String IMGNAME = "homeimprovement";
    String audioUrl = "http://media.example/homeimprovement.mp3";
    /**
     * Download destination, and also the file deleted when a save fails partway.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/homeimprovement.mp3";
    String artist = "Home Improvement";
    /**
     * Passed through Html.fromHtml, so the tags and entities such as &nbsp; are rendered rather
     * than shown.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1991 <br><br><b>Last Episode:</b> &nbsp;1999<br><br><b>Summary:</b>&nbsp; The daily trials and tribulations of Tim Taylor, a TV show host raising three mischeivous boys with help from his loyal co-host, loving wife, and eccentric neighbor.";
    /**
     * Assigned only on the UI thread; null until a load succeeds, and reset to null before each
     * new load and on destroy.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    protected static final String TAG = null;
    /**
     * onRequestPermissionsResult accepts only this code; a result for any other code is treated as
     * denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    @Override
    public void onBackPressed() { if (mp != null) mp.stop(); Intent intent = new Intent(this, ninety.class); int requestCode = 0; finish(); startActivityForResult(intent, requestCode); }
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only right after mp is assigned, so mp is non-null here; clearing held first
        // keeps a later resume from starting it again.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() { super.onPause(); paused = true; if (mp != null) mp.stop(); }
    @Override
    protected void onDestroy() { if (mp != null) { mp.release(); mp = null; } super.onDestroy(); }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); setContentView(R.layout.tvshows);
        Button listen=findViewById(R.id.listen);
        listen.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The previous player is stopped and released before a new load, so repeated
                // presses never leave two players running.
                if (mp != null) { mp.stop(); mp.release(); mp = null; } Log.d("MP","ONCLICK");
                // MediaPlayer.create prepares the stream synchronously, so it runs off the UI
                // thread behind an indeterminate dialog; a null return and a swallowed exception
                // both leave player null.
                final ProgressDialog myPD = ProgressDialog.show(homeimprovement.this, "Please wait...","Loading the media file...", true);new Thread() {public void run() { MediaPlayer created = null; try {Log.d("MP","STARTING"); created = MediaPlayer.create(homeimprovement.this, audioUri);} catch (Exception e) { }final MediaPlayer player = created; runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();} catch (Exception e) { }
                // Back on the UI thread: null shows a toast, a destroyed activity releases the
                // player, a paused one sets held, otherwise playback starts. Example: press
                // listen, then home; onPause sets paused, the load sets held, and onResume starts
                // it.
                if (player == null) Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show(); else if (isDestroyed()) player.release(); else { mp = player; if (paused) held = true; else mp.start(); Log.d("MP","STARTED"); }}});}}.start();}});
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new Button.OnClickListener() {
            // A new dialog is built on each press, so nothing is kept between views.
            public void onClick(View v) { final Dialog dialog = new Dialog(homeimprovement.this); dialog.setContentView(R.layout.message);
                dialog.setTitle(artist); TextView text = dialog.findViewById(R.id.text); CharSequence styledText = Html.fromHtml(biodescription); text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image); image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName())); dialog.show();}});
        Button download = findViewById(R.id.download);
        // When already granted the save starts at once; otherwise the user gets the explanation
        // and the system request first.
        download.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { if (hasPermissions()) saveringtone(); else requestPerms(); }});
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { if (mp != null) mp.stop(); Intent myIntent = new Intent(v.getContext(), homeimprovementwatch.class); finish(); startActivityForResult(myIntent, 0); }});
        Button stop=findViewById(R.id.stop);
        // Stop leaves mp non-null, so onDestroy still releases it and a later listen press
        // replaces it.
        stop.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { if (mp != null) mp.stop(); }});
    }
    /**
     * Returns false at the first permission not granted; with one entry the result is just that
     * permission's state.
     */
    private boolean hasPermissions() { // passing array of permissions to be verified [currently 1]
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE }; for (String perms : PERMISSIONS) { if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) { return false; }} return true; }
    /**
     * OK asks for the runtime permission only on API 23 and up, where runtime requests exist; the
     * blank negative button just closes the dialog.
     */
    private void requestPerms() { AlertDialog.Builder builder = new AlertDialog.Builder(this); builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE }; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE); }}})
                .setNegativeButton(" ",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}});builder.show();}
    /**
     * Delivered after the system permission dialog; any grant path leads to saveringtone on the UI
     * thread.
     */
    @Override public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) { boolean allowed = grantResults.length > 0;
        // allowed starts true only for a non-empty grantResults and is ANDed once per result, so an
        // empty grantResults leaves it false and the save does not run.
        switch (requestCode) { case PERMS_REQUEST_CODE: for (int res : grantResults) {allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);} break; default: allowed = false; break; }
        // The toast shows only when shouldShowRequestPermissionRationale is true, i.e. the user
        // denied without choosing not to be asked again; otherwise the denial is silent.
        if (allowed){saveringtone();} else { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show(); } }}}
    /**
     * Playback is stopped and the network copy plus MediaStore work run on a background thread
     * behind a progress dialog.
     */
    private void saveringtone(){ if (mp != null) mp.stop(); Log.d("MP","ONCLICK");final ProgressDialog myPD = ProgressDialog.show(homeimprovement.this, "Please wait...",
            "Saving your ringtone, go to phone settings to set it....", true);new Thread() {public void run() { InputStream getit = null; BufferedOutputStream bout = null; boolean saved = false; try {String path = "/storage/emulated/0/Download/audio/ringtones";File sddir = new File(path);
                // A failed mkdirs throws, which the catch below absorbs, so saved stays false and
                // the failure toast appears.
                if(!sddir.exists()) { if (sddir.mkdirs()) {} else {Log.e(TAG, "Create dir in sdcard failed");throw new IOException("Create dir in sdcard failed");}}
                // The network stream opens before the output file, so a failed connection creates
                // no file and leaves bout null.
                getit = new BufferedInputStream(new URL(audioUrl).openStream());FileOutputStream saveit = new FileOutputStream(ringtonePath);
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte file reads 1024,
                // 1024, 452, then -1.
                bout = new BufferedOutputStream(saveit, 1024);byte[] data = new byte[1024];int readed = getit.read(data,0,1024);
                while(readed != -1) { bout.write(data, 0, readed); readed = getit.read(data,0,1024);}bout.close(); getit.close(); saveit.close(); saved = true;
                // saved is set once the file is complete, so a failure in the MediaStore steps
                // below still reports success and keeps the file.
                File myringfile = new File("/storage/emulated/0/Download/audio/ringtones",song); ContentValues values = new ContentValues();values.put(MediaStore.MediaColumns.DATA, myringfile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, artist); values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3"); values.put(MediaStore.Audio.Media.ARTIST, artist);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true); values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); values.put(MediaStore.Audio.Media.IS_ALARM, false);
                // getContentUriForPath picks the audio content table that matches the file's path.
                values.put(MediaStore.Audio.Media.IS_MUSIC, false); Uri uri = MediaStore.Audio.Media.getContentUriForPath(myringfile.getAbsolutePath());
                // The Uri returned by the insert is what becomes the device's default ringtone.
                Uri mystringuri = getContentResolver().insert(uri, values);RingtoneManager.setActualDefaultRingtoneUri(homeimprovement.this, RingtoneManager.TYPE_RINGTONE, mystringuri);
            } catch (Exception e) { } finally { try { if (bout != null) bout.close(); } catch (Exception e) { } try { if (getit != null) getit.close(); } catch (Exception e) { } if (!saved && bout != null) new File(ringtonePath).delete(); }
            // saved is copied into a final for the UI runnable; dismiss and toast are wrapped
            // because the activity may be gone by then.
            final boolean ok = saved; runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",Toast.LENGTH_LONG); toast.show(); } catch (Exception e) { }}});}}.start();}}
