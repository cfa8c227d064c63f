/*
 * Shows the Yo Gabba Gabba screen, with buttons to stream its theme song, open a bio dialog, save
 * the theme as the default ringtone, open a video screen, and stop playback. Per-show values such
 * as the song address, file name, save path, artist and bio text sit in fields that the handlers
 * read. Listening and saving each do network work on a background thread behind a progress dialog
 * and report back through runOnUiThread. The mp field is shared by the handlers and lifecycle
 * methods, and paused and held defer starting a player that loads while the screen is paused until
 * onResume. A missing storage permission is first explained and requested, and the save resumes
 * from onRequestPermissionsResult.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.annotation.TargetApi;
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

public class yogabbagabba extends Activity 
{
	/**
	 * Current player, or null when none is loaded; listen and onDestroy release it before clearing
	 * the reference, and the other uses check for null first.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Must stay the same address as audioUrl, so listening and saving use one source.
	 */
	Uri audioUri = Uri.parse("http://media.example/yogabbagabba.mp3");	
	/**
	 * Joined to the ringtones folder to form the MediaStore DATA path, so it must match the last
	 * part of ringtonePath for the registered row to point at the saved file.
	 */
	String song = "yogabbagabba.mp3";
	/**
	 * Download source used by saveringtone.
	 */
	String audioUrl = "http://media.example/yogabbagabba.mp3";
	/**
	 * Where the download is written and, after a failed save, deleted; its folder is the one
	 * saveringtone creates with mkdirs.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/yogabbagabba.mp3";
	/**
	 * Passed to requestPermissions; a result with any other code is treated as denied.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	protected static final String TAG = null;
	/**
	 * Used as the bio dialog title and as both the MediaStore title and artist.
	 */
	String artist = "Yo Gabba Gabba";

	/**
	 * HTML rendered through Html.fromHtml in the bio dialog.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 2007 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; Yo Gabba Gabba! is a fun live-action program for young children ages 1 and up. Join our host DJ Lance Rock as he introduces us to friendly toy monsters in a magical land full of music, dance, colorful cartoons and simple life lessons that will get you and your children up off the floor to learn and dance along. Muno, the red cyclops, Foofa the pink flower bubble, Brobee the green little one, Toodee the blue cat-dragon, and Plex the robot are ready to sing, play and teach whenever you're ready. Just say the magic words! YO GABBA GABBA!!";
	
	/**
	 * Stops playback, then closes this screen and starts the twothouthree screen in its place.
	 */
	@Override
	public void onBackPressed() 
	{
		if (mp != null)mp.stop();
		Intent i = new Intent(yogabbagabba.this, twothouthree.class);
		finish(); 
		startActivityForResult(i, 0);
	}	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    paused = false;
	    // held is set only after mp has received a loaded player, so mp is not null here; clearing
	    // held stops a later resume from starting it again.
	    if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() 
	{
	    super.onPause();
	    paused = true;
	    // Leaving the foreground stops playback rather than pausing it.
	    if (mp != null)mp.stop();
	}
	
	@Override
	protected void onDestroy() 
	{
	    if (mp != null)
	    {
	        // Frees the player's resources; nulling the field lets the other null checks skip it.
	        mp.release();
	        mp = null;
	    }
	    super.onDestroy();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);           
		setContentView(R.layout.tvshows);
	    
	    Button listen = findViewById(R.id.listen);
	    listen.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		if (mp != null)
        		{
        		    // The old player is stopped and freed before a new one loads, so repeated taps
        		    // leave only one player alive.
        		    mp.stop();
        		    mp.release();
        		    mp = null;
        		}
        		Log.d("MP","ONCLICK");
        		// Indeterminate dialog shown until the UI callback below dismisses it.
        		final ProgressDialog myPD = ProgressDialog.show(yogabbagabba.this, "Please wait...", "Loading the media file...", true);
        		new Thread()
        		{
        		    public void run()
        		    {
        		        MediaPlayer created = null;
        		        try
        		        {   
         		           Log.d("MP","STARTING");
        		           // create downloads and prepares synchronously, so it runs off the UI
        		           // thread. A failed create returns null, and the user is told.
        		           created = MediaPlayer.create(yogabbagabba.this, audioUri);
        				}
        		        catch (Exception e) 
        				{
        				}
        		        // Final copy so the UI-thread Runnable can read the created player.
        		        final MediaPlayer player = created;
        		      
        		        runOnUiThread(new Runnable() 
        		        {
        		          public void run()
        		          {
        		        	// Dialogs may only be touched on the UI thread; the dialog closes
        		        	// whether or not loading worked.
        		        	try
        		            {
        		            	myPD.dismiss();
        		             }
        		            catch (Exception e2)
        		            {
        		            }
        		            if (player == null)
        		            {
        		                Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
        		            }
        		            else if (isDestroyed())
        		            {
        		                player.release();
        		            }
        		            else
        		            {
        		                mp = player;
        		                // While paused, starting is deferred: onResume sees held and
        		                // starts mp then.
        		                if (paused) held = true; else mp.start();
        		                Log.d("MP","STARTED");
        		            }
        		         }
        		       });
        		   }
        		 }.start();
        	}
        });
	    
	    Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
    	        // A new dialog is built on each tap from the message layout, titled with artist
    	        // and filled with the styled bio text and image.
    	        final Dialog dialog = new Dialog(yogabbagabba.this);
    	        dialog.setContentView(R.layout.message);
    	        dialog.setTitle(artist);
    	        TextView text = dialog.findViewById(R.id.text);
    	        CharSequence styledText = Html.fromHtml(biodescription);
    	        text.setText(styledText);
    	        ImageView image = dialog.findViewById(R.id.image);
    	        image.setImageResource(R.drawable.yogabbagabba);
    	        dialog.show();
      		}
        });
        
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// With write access already granted the save starts at once; otherwise it starts
        		// only from onRequestPermissionsResult after a grant.
        		if (hasPermissions()) 
        		{
        			saveringtone();
        	    } 
        		
        		else 
        		{
        			requestPerms();
        		}
        	}
        });   
	    
	    Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// Playback is stopped before finish closes this screen and yogabbagabbawatch
        		// replaces it.
        		if (mp != null)mp.stop();
        		Intent myIntent = new Intent(v.getContext(), yogabbagabbawatch.class);
        		finish(); 
        		 startActivityForResult(myIntent, 0);
      		}
	    });
        
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// stop keeps the player in mp; the next listen tap stops and releases it before
        		// loading a new one.
        		if (mp != null)mp.stop();
      		}
        });
	 
	}
	
	/**
	 * Returns true only if every listed permission is granted; with the single storage entry, one
	 * denial returns false immediately.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasPermissions() 
	{
	    int res = 0;
	    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	    for (String perms : permissions)
	    {
	          res = checkCallingOrSelfPermission(perms);
	          if (!(res == PackageManager.PERMISSION_GRANTED))
	          {
	               return false;
	          }
	    }
	    return true;
	}
	
	/**
	 * An explanation dialog comes first; only OK sends the system request, and only on API 23 and
	 * later.
	 */
	private void requestPerms()
	{
	    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    builder1.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    {
	         public void onClick(DialogInterface dialog, int id) 
	         {
	        	 String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	             {
	                  requestPermissions(permissions, PERMS_REQUEST_CODE);
	             }
	         }
	    })
	    
	    .setNegativeButton(" ", new DialogInterface.OnClickListener() 
	    {
	         // Empty handler, so the blank-labelled button just closes the dialog without asking.
	         public void onClick(DialogInterface dialog, int id)
	         {
	         }
	    });
	    builder1.show();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) 
	{
	    // An empty grantResults leaves perms false, so a request that returns no results counts as
	    // denied. Every result for PERMS_REQUEST_CODE must be granted: {GRANTED} gives true,
	    // {DENIED} gives false; other codes count as denied.
	    boolean perms = grantResults.length > 0;
	    switch (requestCode) 
	    {
		    case PERMS_REQUEST_CODE:
				for (int res : grantResults) 
				{
					// if user granted all permissions.
					perms = perms && (res == PackageManager.PERMISSION_GRANTED);
		         }
		         break;
		      default:
		         perms = false;
		         break;
	    }	
	    if(perms)
	    {
	    	// After a grant the save runs as if download had been tapped with permission held.
	    	saveringtone();
	    }
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
	    {
	            // Shown only when the system reports that a rationale should be shown; other
	            // denials end silently.
	            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Stops playback, then on a worker thread downloads audioUrl to ringtonePath, registers the
	 * file in MediaStore as a ringtone, sets it as the default ringtone, and toasts the outcome on
	 * the UI thread.
	 */
	private void saveringtone()
	{
		if (mp != null)mp.stop();
		Log.d("MP","ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(yogabbagabba.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread()
		{
		    public void run()
		    {
		         BufferedInputStream in = null;
		         BufferedOutputStream bout = null;
		         // Set true only after the whole file is written and closed; the finally cleanup
		         // and the final toast depend on it.
		         boolean saved = false;
		         try
		         {   
		        	String root = "/storage/emulated/0/Download"; 
			        String urlpath = root + "/audio/ringtones";
			        File f = new File(urlpath);		
			        if(!f.exists()) 
				    { 
	                     // mkdirs creates every missing folder on the path; if it fails, the
	                     // IOException skips the download with saved still false.
	                     boolean result= f.mkdirs();
	 		         	 if (!result) 
	 		         	 {
		                           Log.e(TAG, "Create dir in sdcard failed");
		                           throw new IOException("Create dir in sdcard failed");
		                  }
		                 
		             }
	            	in = new BufferedInputStream(new URL(audioUrl).openStream());
			        FileOutputStream fos = new FileOutputStream(ringtonePath);
			        bout = new BufferedOutputStream(fos, 1024);
			        // Copies in chunks of up to 1024 bytes, writing only the readed count; for
			        // instance a 2500-byte stream could read 1024, 1024, 452, then -1, which ends
			        // the loop.
			        byte data[] = new byte[1024];
			        int readed = in.read(data, 0, 1024);
			        while(readed!=-1)
			        {  
			        	bout.write(data, 0, readed);
			        	readed = in.read(data, 0, 1024); 
			         }
			        // Closing bout flushes its buffer into fos, so the file is complete before
			        // saved is set.
			        bout.close();
			        in.close();
			        fos.close();
			        saved = true;
			        // k is the same file as ringtonePath, rebuilt from the folder and song.
			        File k = new File(urlpath,  song);
			        ContentValues values = new ContentValues();
			        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
			        values.put(MediaStore.MediaColumns.TITLE, artist);
			        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			        values.put(MediaStore.Audio.Media.ARTIST, artist);
			        // Marks the entry as a ringtone and not as a notification, alarm or music.
			        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			        values.put(MediaStore.Audio.Media.IS_ALARM, false);
			        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			        // getContentUriForPath chooses the MediaStore audio table for the path; the
			        // inserted row's URI becomes the default ringtone.
			        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
			        Uri newUri = getContentResolver().insert(uri, values);
			        RingtoneManager.setActualDefaultRingtoneUri(yogabbagabba.this,RingtoneManager.TYPE_RINGTONE, newUri); 
		         }
		         catch (Exception e) 
		         {
		         }
		         finally
		         {
		             // These close streams left open when an exception cut the copy short;
		             // separate tries keep one failed close from skipping the other.
		             try { if (bout != null) bout.close(); } catch (Exception e) { }
		             try { if (in != null) in.close(); } catch (Exception e) { }
		             // Deletes a partial file only if the output stream had been opened and the
		             // save did not finish; failures after saved was set, such as in the
		             // MediaStore insert, keep the file.
		             if (!saved && bout != null) new File(ringtonePath).delete();
		         }
		         // Final copy so the UI-thread Runnable can read the outcome.
		         final boolean ok = saved;
		      
		         runOnUiThread(new Runnable() 
		         {
		        	 public void run()
		        	 {
		        		 // The try keeps an exception from dismiss or the toast inside the UI
		        		 // callback.
		        		 try
		                 {
		        			 myPD.dismiss();
		                     CharSequence text = ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.";
		                     int duration = Toast.LENGTH_LONG;
		                     Toast toast = Toast.makeText(getApplicationContext(), text, duration);
		                     toast.show();
		                  }
		                  catch (Exception e2)
		                  {
		                  }
		         	}
		         });
		     }
		 }.start();
	}
}
