/*
 * Shows one TV show's detail screen: stream its theme, read a bio dialog, save the theme as the
 * default ringtone, open the video screen, or stop playback. Loading and saving each run on a
 * worker thread behind a progress dialog, and report back through runOnUiThread. Every button and
 * lifecycle callback works on the one shared mediaPlayer field. Listen replaces it; Stop, Watch,
 * back, Download and onPause stop it; onDestroy releases it. Download runs saveringtone directly
 * when storage access is granted; otherwise it goes through requestPerms and
 * onRequestPermissionsResult first.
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

public class goldbergs extends Activity {
    /**
     * Tags the storage permission request so onRequestPermissionsResult only saves for answers
     * carrying this code.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Single player owned by the screen. It is assigned only on the UI thread once a load
     * completes, and is null before any load and after onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Address given to MediaPlayer.create on Listen; saveringtone downloads from a separate
     * literal of the same address.
     */
    Uri mediaUri = Uri.parse("http://media.example/goldbergs.mp3");

    protected static final String TAG = null;

    /**
     * Stops playback, finishes this activity and starts today, so back leads to today rather than
     * to whatever preceded this screen.
     */
    public void onBackPressed() {
        if (mediaPlayer != null)
            mediaPlayer.stop();

        Intent myIntent = new Intent(goldbergs.this, today.class);
        goldbergs.this.finish();
        startActivityForResult(myIntent, 0);

        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release and null, so null checks and the Listen callback see no player; a load finishing
        // later is released there via isDestroyed.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is cleared first so later loads start immediately. A player held during the pause
        // starts now, and held is reset so it starts only once.
        paused = false;
        if (held) { held = false; mediaPlayer.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marked before stopping, so a load completing while the screen is hidden is held rather
        // than started.
        paused = true;

        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

        // Window feature and fullscreen flags must be set before setContentView, since features
        // cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.tvshows);

        //Listen button
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                // The previous player is fully released before loading again, so repeated presses
                // never leave two players or leak one.
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                Log.d("MP", "ONCLICK");

                final ProgressDialog progressDialog = ProgressDialog.show(goldbergs.this, "Please wait...", "Loading the media file...", true);
                Thread listenThread = new Thread() 
                {
                    @Override
                    public void run() 
                    {
                        MediaPlayer created = null;
                        try 
                        {
                            Log.d("MP", "STARTING");
                            // create prepares synchronously over the network and therefore runs
                            // off the UI thread. It yields null if preparation fails, and an
                            // exception also leaves created null.
                            created = MediaPlayer.create(goldbergs.this, mediaUri);
                        }
                        catch (Exception e) 
                        {
                            Log.e("MP", "Playback failed", e);
                        }

                        // Final copy so the UI-thread runnable can capture the result.
                        final MediaPlayer player = created;
                        goldbergs.this.runOnUiThread(new Runnable() 
                        {
                            public void run() 
                            {
                                // Dismissal may throw if the window is already gone; ignoring that
                                // lets the result still be handled.
                                try
                                { progressDialog.dismiss(); }
                                catch (Exception e) {}
                                // A null player gets a failure toast. A player arriving after
                                // onDestroy is released so it is not leaked. Otherwise it is
                                // adopted and started, or held until onResume while the screen is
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
                final Dialog dialog = new Dialog(goldbergs.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("The Goldbergs");

                TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml converts the bold labels, breaks and non-breaking spaces into
                // styled text.
                Spanned less = Html.fromHtml("<b>First Aired:</b>&nbsp; 2013 <br><br><b>Last Episode:</b> &nbsp;Still Running<br><br><b>Summary:</b>&nbsp; This ABC show takes place in Jenkintown, Pennsylvania in the 1980s and follows the lives of a family named The Goldbergs.");       
                text.setText(less);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.goldbergs);

                dialog.show();  
            }
        });
        
        //Download button
        Button dnld = findViewById(R.id.download);
        dnld.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // Writing to shared storage needs the permission. Without it the request flow
                // starts, and a granted answer leads to saveringtone.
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
                // Stops the theme and finishes before opening the video screen; that screen's back
                // action creates a new goldbergs.
                if (mediaPlayer != null)
                    mediaPlayer.stop();

                Intent myIntent = new Intent(v.getContext(), goldbergswatch.class);
                goldbergs.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });        
        
        //Stop button
        Button stopBtn = findViewById(R.id.stop);
        stopBtn.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                // Stop leaves the player allocated; the next Listen press or onDestroy releases
                // it.
                if (mediaPlayer != null)
                    mediaPlayer.stop();
            }
        });
	}

    /**
     * Fails at the first permission this process lacks. With one entry, it reports whether storage
     * writing is granted.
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
        // Shows the reason for the request first; only its OK button asks the system.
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

                        // The runtime request API exists from Android M onward; below that, OK
                        // does nothing more.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(permissions, PERMS_REQUEST_CODE);  
                   }
               })
               .setNegativeButton(" ", new DialogInterface.OnClickListener() 
               {
                   // The button labelled with a single space only closes the dialog.
                   public void onClick(DialogInterface dialog, int id) {}
               });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) 
    {
        // An interrupted request arrives as an empty array and starts false. Otherwise every
        // result is ANDed in.
        boolean allGranted = grantResults.length > 0;

        switch (requestCode) 
        {
            case PERMS_REQUEST_CODE: 
            {
                // For example, {GRANTED} leaves true and the save runs, while {DENIED} makes it
                // false.
                for (int result : grantResults)
                    allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED ? true : false;

                break;
            }

            default:
                // Only this screen's own request code can lead to a save.
                allGranted = false;
        }

        // The denial toast shows only while a rationale would still be offered. After the user has
        // chosen never to be asked again, nothing appears.
        if (allGranted)
            saveringtone();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
    }


    private void saveringtone()
    {    
        // Stops any playing theme before the save begins.
        if (mediaPlayer != null)
            mediaPlayer.stop();

        Log.d("MP", "ONCLICK");

        //Prog dialog
        final ProgressDialog progressDialog = ProgressDialog.show(goldbergs.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);

        //Background download thread
        Thread saveThread = new Thread() 
        {
            @Override
            public void run() 
            {
                // True once the file is written and closed. The toast reads only this, so a
                // failure in the insert or ringtone change is logged yet reported as saved.
                boolean ok = false;
                try 
                {
                    //Check if dir exists
                    File ringtoneDir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs creates the whole path. A failure throws into the outer catch, which
                    // skips the download and leaves ok false.
                    if (!ringtoneDir.exists())
                    {
                        if (!ringtoneDir.mkdirs())
                        {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }

                    }

                    // Connects before any file is opened, so a network failure leaves nothing on
                    // disk.
                    BufferedInputStream inputStream = new BufferedInputStream(new URL("http://media.example/goldbergs.mp3").openStream());
                    try
                    {
                        FileOutputStream fileOS = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/goldbergs.mp3");
                        // The inner try owns the file stream and the outer finally owns the
                        // connection, so each is closed on every path.
                        try
                        {
                            BufferedOutputStream bufferOS = new BufferedOutputStream(fileOS, 1024);
                            byte data[] = new byte[1024];
                            // Reads up to 1024 bytes at a time until -1 marks end of stream; for
                            // instance, 1500 bytes might be written as 1024 then 476.
                            int byteCount = inputStream.read(data, 0, 1024);
                            while (byteCount != -1) 
                            {
                                bufferOS.write(data, 0, byteCount);
                                byteCount = inputStream.read(data, 0, 1024);
                            }

                            // Closing the buffered stream flushes the last partial chunk into the
                            // file.
                            bufferOS.close();
                        }
                        catch (Exception e)
                        { new File("/storage/emulated/0/Download/audio/ringtones/goldbergs.mp3").delete(); throw e; }
                        finally
                        { fileOS.close(); }
                    }
                    finally
                    { inputStream.close(); }
                    // Reached only when the copy succeeded, because the catch above rethrows after
                    // deleting the partial file.
                    ok = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones","goldbergs.mp3");

                    ContentValues values = new ContentValues();
                    // Registers the saved file's path as a ringtone only, not as music, a
                    // notification or an alarm sound.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "The Goldbergs");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "The Goldbergs");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // The content URI is chosen for the file's location, and the insert returns
                    // the new row's Uri.
                    Uri newUri = goldbergs.this.getContentResolver().insert(uri, values);

                    // The inserted row becomes the default ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(goldbergs.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } 
                catch (Exception e) 
                { Log.e("MP", "Saving ringtone failed", e); }

                final boolean saved = ok;

                // Toasts and dismissal happen on the UI thread inside one try, so a window that is
                // already gone is ignored.
                goldbergs.this.runOnUiThread(new Runnable() 
                {
                    public void run() 
                    {
                        try
                        { 
                            progressDialog.dismiss(); 
                            if (saved)
                                Toast.makeText(getApplicationContext(), "The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {}
                    }
                });
            }
        };

        saveThread.start();

    }
}
