/*
 * Shows one TV show's screen with buttons to stream its theme song, open a short bio dialog, save
 * the theme as the default ringtone, open a video screen, and stop playback. Listening and saving
 * both do their network work on a background thread behind a progress dialog, then report back
 * through runOnUiThread. The mp field holds the current player and is shared by the click handlers
 * and the lifecycle methods; paused and held let a player that finishes loading while the screen
 * is paused start on resume instead. Saving first checks the storage write permission; if it is
 * missing, requestPerms explains and asks, and onRequestPermissionsResult starts the save once it
 * is granted.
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

public class xfiles extends Activity
{
	
	/**
	 * Current player, or null when none is loaded; the listen button and onDestroy release it
	 * before dropping the reference, and the other uses check for null first.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Same address that saveringtone downloads from, so listening and saving fetch one file.
	 */
	Uri audioUri = Uri.parse("http://media.example/XFiles.mp3");
	/**
	 * Passed to requestPermissions; onRequestPermissionsResult treats a result with any other code
	 * as denied.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	protected static final String TAG = null;

	/**
	 * Stops playback, then closes this screen and starts the ninetythree screen in its place.
	 */
	@Override
	public void onBackPressed() 
	{
		if (mp != null)mp.stop();
		Intent i = new Intent(xfiles.this, ninetythree.class);
		finish(); 
		startActivityForResult(i, 0);
	}	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    paused = false;
	    // held is set only after mp has been given a loaded player, so mp is not null here;
	    // clearing held first means a later resume does not start it again.
	    if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() 
	{
	    super.onPause();
	    paused = true;
	    // Playback is stopped, not paused, whenever the screen leaves the foreground.
	    if (mp != null)mp.stop();
	}
	
	@Override
	protected void onDestroy()
	{
	    // Releasing frees the player's resources; nulling the field makes the null checks
	    // elsewhere skip it.
	    if (mp != null) { mp.release(); mp = null; }
	    super.onDestroy();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);           
		setContentView(R.layout.tvshows);
	    
	    Button listen = findViewById(R.id.listen);
	    listen.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// Any earlier player is freed before a new one loads, so repeated taps do not keep
        		// several players alive.
        		if (mp != null) { mp.release(); mp = null; }
        		Log.d("MP","ONCLICK");
        		// Indeterminate dialog that stays up until the worker thread's UI callback
        		// dismisses it.
        		final ProgressDialog myPD = ProgressDialog.show(xfiles.this, "Please wait...", "Loading the media file...", true);
        		new Thread()
        		{
        		    public void run()
        		    {
        		        MediaPlayer created = null;
        		    
        		        try
        		        {   
         		           Log.d("MP","STARTING");
        		           // create fetches and prepares the stream synchronously, hence the
        		           // worker thread. On failure it returns null, and the user is told.
        		           created = MediaPlayer.create(xfiles.this, audioUri);
        				}
        		        catch (Exception e) 
        				{
        				}
        		        // Copied into a final local so the UI-thread Runnable can read it.
        		        final MediaPlayer player = created;
        		      
        		        // Dialogs may only be touched on the UI thread. The dialog closes whether
        		        // or not the load succeeded.
        		        runOnUiThread(new Runnable() 
        		        {
        		          public void run()
        		          {
        		        	try
        		            {
        		            	myPD.dismiss();
        		             }
        		            catch (Exception e2)
        		            {
        		            }
        		            // Three outcomes: no player shows a toast; a player that arrives after
        		            // the activity is destroyed is released at once; otherwise it becomes
        		            // mp and plays, or waits while paused.
        		            if (player == null) Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
        		            else if (isDestroyed()) player.release();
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
    	        // A new dialog is built on each tap from the message layout, with the show's
    	        // styled details and its image.
    	        final Dialog dialog = new Dialog(xfiles.this);
    	        dialog.setContentView(R.layout.message);
    	        dialog.setTitle("The X-Files");
    	        TextView text = dialog.findViewById(R.id.text);
    	        // Html.fromHtml turns the bold tags, line breaks and non-breaking spaces into
    	        // styled text for the TextView.
    	        CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1993 <br><br><b>Last Episode:</b> &nbsp;Still Running (Amazon Series)<br><br><b>Summary:</b>&nbsp; Two FBI agents, Fox Mulder the believer and Dana Scully the skeptic, investigate the strange and unexplained while hidden forces work to impede their efforts.");
    	        text.setText(styledText);
    	        ImageView image = dialog.findViewById(R.id.image);
    	        image.setImageResource(R.drawable.xfiles);
    	        dialog.show();
      		}
        });
        
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// With write access already granted the save starts at once; otherwise the save
        		// starts only from onRequestPermissionsResult after a grant.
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
        		// Playback is stopped before leaving, since finish closes this screen and
        		// xfileswatch replaces it.
        		if (mp != null)mp.stop();
        		Intent myIntent = new Intent(v.getContext(), xfileswatch.class);
        		finish(); 
        		 startActivityForResult(myIntent, 0);
      		}
	    });
        
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// stop keeps the player object in mp; the next listen tap releases it and loads a
        		// fresh one.
        		if (mp != null)mp.stop();
      		}
        });
	 
	}
	
	/**
	 * Returns true only if every listed permission is granted; with the single storage entry, one
	 * denial returns false at once.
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
	 * The explanation dialog comes first; only its OK button sends the system request, and only on
	 * API 23 and later, where runtime permissions exist.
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
	         // The blank-labelled button has an empty handler, so pressing it just closes the
	         // dialog without asking.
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
	    // perms starts true only for a non-empty result array, so an empty grantResults counts as
	    // denied. For PERMS_REQUEST_CODE each result must be granted: {GRANTED} gives true,
	    // {DENIED} gives false.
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
	    	// After a grant the save proceeds as if download had been tapped with permission
	    	// already held.
	    	saveringtone();
	    }
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
	    {
	            // The toast appears only when the system reports that a rationale should be shown;
	            // other denials end silently.
	            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Stops playback, then on a worker thread downloads the theme into Download/audio/ringtones,
	 * registers it in MediaStore as a ringtone, sets it as the default ringtone, and reports the
	 * outcome in a toast on the UI thread.
	 */
	private void saveringtone()
	{
		
		if (mp != null)mp.stop();
		Log.d("MP","ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(xfiles.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread()
		{
		    public void run()
		    {
		         BufferedInputStream in = null;
		         BufferedOutputStream bout = null;
		         // Becomes true only once the whole file is written and closed; the finally block
		         // and the final toast both read it.
		         boolean saved = false;
		         try
		         {   
		        	String root = "/storage/emulated/0/Download"; 
			        String urlpath = root + "/audio/ringtones";
			        File f = new File(urlpath);		
			        if(!f.exists()) 
				    { 
	                     // mkdirs creates the whole folder chain; if it fails, the IOException
	                     // jumps to the catch with saved still false.
	                     boolean result= f.mkdirs();
	 		         	 if (!result) 
	 		         	 {
		                           Log.e(TAG, "Create dir in sdcard failed");
		                           throw new IOException("Create dir in sdcard failed");
		                  }
		                 
		             }
			        String path = "http://media.example/XFiles.mp3";
			        String outpath = root + "/audio/ringtones/XFiles.mp3";
			        String ringsong = "XFiles.mp3";
			        String artistname = "The X-Files";
	            	in = new BufferedInputStream(new URL(path).openStream());
			        FileOutputStream fos = new FileOutputStream(outpath);
			        bout = new BufferedOutputStream(fos, 1024);
			        // Copies in chunks of up to 1024 bytes, writing only the readed count each
			        // time; for instance a 2500-byte stream could read 1024, 1024, 452, then -1 to
			        // end the loop.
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
			        // k names the same file as outpath, built from the folder and the file name.
			        File k = new File(urlpath,  ringsong);
				    ContentValues values = new ContentValues();
				    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
				    values.put(MediaStore.MediaColumns.TITLE, artistname);
				    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				    values.put(MediaStore.Audio.Media.ARTIST, artistname);
				    // Marks the entry as a ringtone and not as a notification, alarm or music.
				    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				    values.put(MediaStore.Audio.Media.IS_ALARM, false);
				    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				    // getContentUriForPath chooses the MediaStore audio table for the file's path;
				    // the inserted row's URI then becomes the default ringtone.
				    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
				    Uri newUri = getContentResolver().insert(uri, values);
				    RingtoneManager.setActualDefaultRingtoneUri(xfiles.this,RingtoneManager.TYPE_RINGTONE, newUri);      
		         }
		         catch (Exception e) 
		         {
		         }
		         finally
		         {
		             // These close streams left open when an exception cut the copy short; each
		             // close has its own try so one failure does not skip the other.
		             try { if (bout != null) bout.close(); } catch (Exception e) { }
		             try { if (in != null) in.close(); } catch (Exception e) { }
		             // The file is deleted only when the save did not finish and the output stream
		             // had been opened; a failure after saved was set, such as in the MediaStore
		             // insert, keeps the file.
		             if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/XFiles.mp3").delete();
		         }
		         // Final copy so the UI-thread Runnable can read the outcome.
		         final boolean ok = saved;
		      
		         runOnUiThread(new Runnable() 
		         {
		        	 public void run()
		        	 {
		        		 // The try keeps an exception from dismiss or the toast from escaping the
		        		 // UI callback.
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
