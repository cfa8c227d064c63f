/*
 * Shows one TV show's screen: it streams the theme song, shows a summary dialog, saves the song as
 * the device ringtone and opens a video screen. The single mp field holds playback. The player is
 * created on a worker thread and handed to the UI thread, and paused and held keep it from
 * starting until the screen resumes. Before saving, the storage permission is checked. If it is
 * missing, requestPerms asks for it and onRequestPermissionsResult runs saveringtone once it is
 * granted. saveringtone downloads on its own thread, adds a MediaStore row, sets the default
 * ringtone and reports on the UI thread.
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

public class voyagetothebottom extends Activity
{
	protected static final String TAG = null;
	/**
	 * Streamed by MediaPlayer.create when Listen is pressed.
	 */
	Uri audioUri = Uri.parse("http://media.example/voyagetothebottom.mp3");
	/**
	 * Combined with the ringtone directory in saveringtone to form the MediaStore DATA path.
	 */
	String song = "voyagetothebottom.mp3";
	String audioUrl =  "http://media.example/voyagetothebottom.mp3";
	/**
	 * Target of the download, and the file deleted in the finally block if the copy does not
	 * finish.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/voyagetothebottom.mp3";
	/**
	 * Dialog title and the saved ringtone's TITLE and ARTIST.
	 */
	String artist = "Voyage to the Bottom of the Sea";
	/**
	 * Passed through Html.fromHtml, so breaks and spacing use <br> and &nbsp; instead of plain
	 * whitespace.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1964 <br><br><b>Last Episode:</b> &nbsp;1968<br><br><b>Summary:</b>&nbsp; The submarine Seaview is commissioned to investigate the mysteries of the seas. Usually it finds more problems than answers...";
	 
    /**
     * The only player, null when none is loaded. Only the UI thread assigns it. It is released
     * before each reload and in onDestroy.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
	
	/**
	 * Stops any playback, finishes this screen and opens the sixtythree activity in place of the
	 * default back behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		
		if(mp!=null)
			mp.stop();
		
        Intent myIntent = new Intent(this, sixtythree.class);
        int ResultCodes = 0;
        finish();
        startActivityForResult(myIntent, ResultCodes);
	}
	
	/**
	 * held becomes true only after mp is assigned, so mp is non-null here. A player that loaded
	 * during the pause starts now.
	 */
	@Override protected void onResume() {
		super.onResume();
		paused = false;
		if (held) { held = false; mp.start(); }
	}

	/**
	 * paused makes the load callback hold a new player instead of starting it.
	 */
	@Override protected void onPause()
	{
		super.onPause();
		paused = true;
		
		if(mp!=null)
			mp.stop();
	}
	
	/**
	 * Releases the player before the superclass teardown. A player still loading is released in
	 * the callback through its isDestroyed check.
	 */
	@Override protected void onDestroy()
	{
		if(mp!=null)
		{
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Has to precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows);
		
		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{		
				// Drops the old player first, so repeated taps never leave two alive.
				if(mp!=null)
				{
					mp.stop();
					mp.release();
					mp = null;
				}
				
				Log.d("MP", "ONCLICK");
		    
				final ProgressDialog myPD = ProgressDialog.show(voyagetothebottom.this, "Please wait...", "Loading the media file...", true);
			    // create prepares the stream synchronously over the network, so it runs on a
			    // worker thread.
			    new Thread()
			    { public void run()
			        {
			    	  MediaPlayer created = null;
			    	  // An exception leaves created null, which is handled the same as a failed
			    	  // create.
			    	  try
			    	  {
			    	  Log.d("MP", "STARTING");
			          // create returns null on failure; the dialog is dismissed either way and
			          // the user told.
			          created = MediaPlayer.create(voyagetothebottom.this, audioUri);
			    	  }
			    	  catch(Exception e)
			    	  {
			    	  }
			    	  final MediaPlayer player = created;
			    	  // The result is applied on the UI thread, the only thread that touches mp,
			    	  // paused and held.
			    	  runOnUiThread(new Runnable()
			              { public void run()
			                  { try
			                	  {
			                	  myPD.dismiss();
			                	  }
			                  	  catch(Exception e){}
			                  	  // No player: tell the user. Screen already destroyed: release
			                  	  // it, since onDestroy never saw it. Otherwise keep it and play
			                  	  // now or after resume.
			                  	  if(player==null)
			                  		  Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
			                  	  else if(isDestroyed())
			                  		  player.release();
			                  	  else
			                  	  {
			                  		  mp = player;
			                  		  // held defers the start to onResume while paused.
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
		bio.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{	
				// A fresh dialog on each tap shows the HTML summary and the fixed drawable.
				Dialog dialog = new Dialog(voyagetothebottom.this);
				
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);
				TextView text = dialog.findViewById(R.id.text);
				Spanned Sptxt = Html.fromHtml(biodescription);
				text.setText(Sptxt);
				ImageView image = dialog.findViewById(R.id.image);
				image.setImageResource(R.drawable.voyagetothebottom);
				dialog.show();
			}
		});	
		
		
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener()
        {
           public void onClick(View view)
           {
        	   // Without permission, saving resumes from onRequestPermissionsResult once the user
        	   // grants it.
        	   if(hasPermissions())
        		   saveringtone();
        	   else
        		   requestPerms();

           }
        });


		

		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{	
				// Only stops playback. onDestroy releases the player after finish.
				if(mp!=null)
					mp.stop();
				Intent myIntent = new Intent(view.getContext(), voyagetothebottomwatch.class);
				finish();
				startActivityForResult(myIntent, 0);
			}
		});	
				
		// Stops without releasing, so the next Listen tap or onDestroy disposes of mp.
		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{		
				if(mp!=null)
					mp.stop();
			}
		});
					
	}







    /**
     * false as soon as any listed permission is not granted, and true otherwise.
     */
    private boolean hasPermissions()
    {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : perms)
        {
            if (checkCallingOrSelfPermission(perm)!= PackageManager.PERMISSION_GRANTED)
                return(false);
        }
        return(true);
    }


    /**
     * Explains the request. OK requests the permission only on Android M and later. The blank
     * negative button just dismisses the dialog.
     */
    private void requestPerms()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            requestPermissions(PERMS, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User cancelled the dialog
                    }
                });
        builder.show();
    }



    /**
     * Matches the request made in requestPerms to its result.
     */
    private static final int PERMS_REQUEST_CODE = 123;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Begins true so any denied entry makes it false; with an empty grantResults it starts
        // false.
        boolean result = grantResults.length > 0;

        // Any other request code counts as denied.
        switch (requestCode) {
            case PERMS_REQUEST_CODE: {
                for (int res : grantResults)
                {
                    result = result && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            }
            default:
                result = false;
                break;
        }

        if (result)
        {
            saveringtone();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
        }
    }







    /**
     * Stops playback, then fetches, registers and sets the ringtone on a worker thread behind a
     * spinner.
     */
    private void saveringtone()
    {
		if (mp != null)
			mp.stop();

		Log.d("MP", "ONCLICK");

		final ProgressDialog myPD = ProgressDialog.show(voyagetothebottom.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread()
		{
			public void run()
			{
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try
				{
					// Same directory as ringtonePath and the path built for k.
					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
					
			    	if(!sddir.exists()) 
			        {
			            // mkdirs also creates missing parents; if it fails the thread throws
			            // before any file is written.
			            if(!sddir.mkdirs())
			            {
			                Log.e(TAG, "Create dir in sdcard failed");
			                throw new IOException("Create dir in sdcard failed");
			            }
			        }
					
					getit = new BufferedInputStream(new URL(audioUrl).openStream());
					FileOutputStream saveit = new FileOutputStream(ringtonePath);
					bout = new BufferedOutputStream(saveit,1024);
					byte data[] = new byte[1024];
					// Loops until read returns -1. For example, 3000 bytes might come as 1024,
					// 1024 and 952 before -1.
					int readed = getit.read(data, 0, 1024);
					while(readed != -1)
					{
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);
					}
					bout.close();
					getit.close();
					saveit.close();
					// Marks the file as complete. Failures in the MediaStore steps after this
					// still report success and keep the file.
					saved = true;
					
					// Same path as ringtonePath; DATA names the file the new MediaStore row
					// describes.
					File k = new File("/storage/emulated/0/Download/audio/ringtones",song);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					//Insert it into the database
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

					// The new row's Uri becomes the default ringtone.
					Uri newUri = getContentResolver().insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(voyagetothebottom.this, RingtoneManager.TYPE_RINGTONE, newUri);
				}
				catch (Exception e)
				{
				}
				finally
				{
					// Repeat close is harmless and covers the exception paths.
					try { if (bout != null) bout.close(); } catch (Exception e) { }
					try { if (getit != null) getit.close(); } catch (Exception e) { }
					// Removes a partial file, but only when the output stream was opened.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				final boolean ok = saved;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							myPD.dismiss();
							    
							// ok selects success or failure text. Exceptions here are swallowed.
							Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",Toast.LENGTH_LONG).show();
						}
						catch(Exception e){}
					}
				});
			}
		}.start();
    }
}
