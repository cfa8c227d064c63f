/*
 * Shows one TV show's detail screen, with buttons that stream its theme song, open a short bio
 * dialog, save the theme as the device's default ringtone, open a video screen, and stop playback.
 * Streaming and saving each run on a worker thread behind a progress dialog, and each hands its
 * outcome back to the UI thread with runOnUiThread. The buttons and lifecycle callbacks all share
 * the one mediaPlayer field. Listen replaces it; Stop, Watch, back, Download and onPause stop it;
 * onDestroy releases it. When the storage permission is missing, Download goes through
 * requestPerms and onRequestPermissionsResult before saveringtone runs.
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

public class gilmoregirls extends Activity {
    /**
     * Request code attached to the storage permission request so onRequestPermissionsResult can
     * recognise its own answer; any other code is treated as not granted.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * The one player this screen owns. It is only assigned on the UI thread after a load finishes,
     * and is null before the first load and after onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Stream handed to MediaPlayer.create when Listen is pressed; saveringtone opens its own copy
     * of the same address.
     */
    Uri mediaUri = Uri.parse("http://media.example/GilmoreGirls.mp3");

    protected static final String TAG = null;

    /**
     * Replaces this screen with twothou instead of popping the task stack. Playback is stopped
     * first so the theme does not keep sounding, then this activity finishes and releases its
     * player in onDestroy.
     */
    public void onBackPressed() {
        if (mediaPlayer != null)
            mediaPlayer.stop();

        Intent myIntent = new Intent(gilmoregirls.this, twothou.class);
        gilmoregirls.this.finish();
        startActivityForResult(myIntent, 0);

        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is cleared before held is checked, so a load finishing after this point starts at
        // once. A player held while paused starts here, and held is reset so it starts only once.
        paused = false;
        if (held) { held = false; mediaPlayer.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopping so that a load still in flight sees the screen as paused and holds
        // its player instead of starting it in the background.
        paused = true;

        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing and nulling the player leaves the screen with none. A load that completes
        // after this is released in the Listen callback through isDestroyed.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

        // Both window calls come before setContentView, because a window feature cannot be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.tvshows);

        //Listen button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                // Any earlier player is stopped and released before a new load, so pressing Listen
                // twice never leaves two players or an unreleased one.
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                Log.d("MP", "ONCLICK");

                final ProgressDialog progressDialog = ProgressDialog.show(gilmoregirls.this, "Please wait...", "Loading the media file...", true);
                Thread listenThread = new Thread() 
                {
                    @Override
                    public void run() 
                    {
                        MediaPlayer created = null;
                        try 
                        {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares the stream synchronously and waits on
                            // the network, so it runs off the UI thread. It returns null when the
                            // source cannot be prepared, and a thrown exception also leaves
                            // created null.
                            created = MediaPlayer.create(gilmoregirls.this, mediaUri);
                        }
                        catch (Exception e) 
                        {
                            Log.e("MP", "Unable to play the media file", e);
                        }

                        final MediaPlayer player = created;
                        gilmoregirls.this.runOnUiThread(new Runnable() 
                        {
                            public void run() 
                            {
                                // Dismissing can throw if the activity's window is already gone;
                                // the error is swallowed so the outcome below is still handled.
                                try
                                { progressDialog.dismiss(); }
                                catch (Exception e) {}

                                // There are three outcomes. No player means a failed load and a
                                // toast. A player that arrives after onDestroy is released at once
                                // so it is not leaked. Otherwise it becomes the screen's player
                                // and starts now, or is held until onResume while the screen is
                                // paused.
                                if (player == null)
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                else if (isDestroyed())
                                    player.release();
                                else
                                {
                                    mediaPlayer = player;
                                    if (paused) held = true; else mediaPlayer.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                };
                listenThread.start();

            }   
        });
        
        //Bio button
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                final Dialog dialog = new Dialog(gilmoregirls.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Gilmore Girls");

                TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml turns the bold labels, line breaks and non-breaking spaces into
                // styled text for the dialog.
                Spanned less = Html.fromHtml("<b>First Aired:</b>&nbsp; 2000 <br><br><b>Last Episode:</b> &nbsp;2007<br><br><b>Summary:</b>&nbsp; A drama centering around the relationship between a thirtysomething single mother and her teen daughter living in Stars Hollow, Connecticut");        
                text.setText(less);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.gilmoregirls);

                dialog.show();  
            }
        });
        
        //Download button
        Button dnld = findViewById(R.id.download);
        dnld.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // Saving writes to shared storage, so the permission must already be granted.
                // Otherwise the request flow starts, and onRequestPermissionsResult calls
                // saveringtone if the user allows it.
                if (hasPermissions())
                    saveringtone();
                else
                    requestPerms();

            }
        });
        
        //Watch button
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                // Stops the theme and finishes this screen before opening the video screen, whose
                // back action starts a fresh gilmoregirls.
                if (mediaPlayer != null)
                    mediaPlayer.stop();

                Intent myIntent = new Intent(v.getContext(), gilmoregirlswatch.class);
                gilmoregirls.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });        
        
        //Stop button
        Button stopBtn = findViewById(R.id.stop);
        stopBtn.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                // Stops without releasing; release happens on the next Listen press or in
                // onDestroy.
                if (mediaPlayer != null)
                    mediaPlayer.stop();
            }
        });
	}

    /**
     * Returns false at the first permission not granted to this process. With the single storage
     * entry, the result is just whether that one is granted.
     */
    private boolean hasPermissions()
    {
        String[] permissions = new String[] 
        {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String perms : permissions)
        {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED)
               return false; 
        }

        return true;
    }

    private void requestPerms()
    {
        // Explains why storage access is needed before the system prompt appears; the system
        // request itself is only made from the OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
               .setPositiveButton("OK", new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       String[] permissions = new String[] 
                        {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // Runtime permission requests exist only from Android M onward; on older
                        // releases pressing OK shows no prompt.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(permissions, PERMS_REQUEST_CODE);  
                   }
               })
               .setNegativeButton(" ", new DialogInterface.OnClickListener() 
               {
                   // The negative button has a single-space label and no action, so the dialog
                   // closes without requesting anything.
                   public void onClick(DialogInterface dialog, int id) {}
               });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) 
    {
        // An empty result array means the request was interrupted, so it starts false. Otherwise
        // it starts true and each result is ANDed in.
        boolean allGranted = grantResults.length > 0;

        switch (requestCode) 
        {
            case PERMS_REQUEST_CODE: 
            {
                // For example, {GRANTED} stays true and saving begins, while {GRANTED, DENIED}
                // turns false at the second entry.
                for (int result : grantResults)
                    allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED ? true : false;

                break;
            }

            default:
                // Answers to any other request code never trigger a save.
                allGranted = false;
        }

        // On denial a toast appears only while the system would still offer a rationale, that is
        // after a plain denial. Once the user has chosen not to be asked again, nothing is shown.
        if (allGranted)
            saveringtone();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
    }


    private void saveringtone()
    {    
        // Playback stops so the theme is not playing while the same audio is being saved.
        if (mediaPlayer != null)
            mediaPlayer.stop();

        Log.d("MP", "ONCLICK");

        //Prog dialog
        final ProgressDialog progressDialog = ProgressDialog.show(gilmoregirls.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        //Background download thread
        Thread saveThread = new Thread() 
        {
            @Override
            public void run() 
            {
                // Set only after the file is fully written and the streams are closed, and the
                // toast reads it. A later failure in the media database insert or the ringtone
                // change is logged but still reported as saved.
                boolean saved = false;
                try 
                {
                    //Check if dir exists
                    File ringtoneDir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs also creates missing parents. If it fails, the IOException skips the
                    // download and lands in the outer catch with saved still false.
                    if (!ringtoneDir.exists())
                    {
                        if (!ringtoneDir.mkdirs())
                        {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }

                    }

                    BufferedInputStream inputStream = new BufferedInputStream(new URL("http://media.example/GilmoreGirls.mp3").openStream());
                    // Stays null until the file opens, so the cleanup below only deletes a file
                    // this attempt created.
                    FileOutputStream fileOS = null;
                    try
                    {
                        fileOS = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/GilmoreGirls.mp3");
                        BufferedOutputStream bufferOS = new BufferedOutputStream(fileOS, 1024);
                        byte data[] = new byte[1024];
                        // Copies chunks of up to 1024 bytes until read returns -1 at end of
                        // stream; a 2500-byte response might arrive as 1024, 1024 and 452.
                        int byteCount = inputStream.read(data, 0, 1024);
                        while (byteCount != -1) 
                        {
                            bufferOS.write(data, 0, byteCount);
                            byteCount = inputStream.read(data, 0, 1024);
                        }

                        // Closing the buffered stream flushes its last buffered bytes into the
                        // file; skipping it could cut off the end of the audio.
                        bufferOS.close();
                    }
                    catch (Exception e)
                    {
                        // A mid-copy failure deletes the partial file and rethrows, so the outer
                        // catch logs it and saved stays false.
                        if (fileOS != null)
                            new File("/storage/emulated/0/Download/audio/ringtones/GilmoreGirls.mp3").delete();
                        throw e;
                    }
                    finally
                    {
                        // Runs on every path, closing the connection whether or not the copy
                        // succeeded.
                        inputStream.close();
                        if (fileOS != null)
                            fileOS.close();
                    }
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones","GilmoreGirls.mp3");

                    ContentValues values = new ContentValues();
                    // The absolute path and the ringtone-only flags register the file as a
                    // ringtone, not as music, a notification or an alarm sound.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "Gilmore Girls");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "Gilmore Girls");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // getContentUriForPath picks the audio table for where the path lives, and
                    // insert returns the new row's Uri.
                    Uri newUri = gilmoregirls.this.getContentResolver().insert(uri, values);

                    // That row becomes the device's default ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(gilmoregirls.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } 
                catch (Exception e) 
                {
                    Log.e(TAG, "Saving the ringtone failed", e);
                }

                final boolean success = saved;
                // The dismissal and the toast share one try, so a window that is already gone does
                // not crash the UI thread.
                gilmoregirls.this.runOnUiThread(new Runnable() 
                {
                    public void run() 
                    {
                        try
                        { 
                            progressDialog.dismiss(); 
                            Toast.makeText(getApplicationContext(), success ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {}
                    }
                });
            }
        };

        saveThread.start();

    }
}
