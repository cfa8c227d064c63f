/*
 * A full-screen theme page with five buttons: listen streams the theme song, bio opens an about
 * dialog, download saves the song as the phone ringtone, watch opens the video page, and stop
 * halts playback. The field mp holds the single player that the buttons and lifecycle methods
 * share. Both network tasks run on plain threads behind a ProgressDialog and report back through
 * runOnUiThread, which dismisses the dialog. Download goes straight to saveringtone when storage
 * permission is held, and otherwise goes through requestPerms and onRequestPermissionsResult.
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

public class sabrina extends Activity {

	/**
	 * Current player, null until a load succeeds and again after onDestroy. Every write happens on
	 * the UI thread (click handlers, the load callback, onDestroy), so it is read without locking.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Streamed by MediaPlayer.create; saveringtone downloads the same address from its own
	 * literal, so the two must be changed together.
	 */
	Uri audioUri = Uri.parse("http://media.example/Sabrina.mp3");
    @Override
    public void onBackPressed() {
        // Stops the player, then finishes and starts ninetythree in this screen's place instead of
        // returning to whatever screen lay below it in the task.
        if (mp != null) {mp.stop();}
    	Intent myIntent = new Intent(this, ninetythree.class);
    	finish();
    	startActivityForResult(myIntent, 0);	
    	}
    @Override
	protected void onResume() {
		super.onResume();
		// Cleared first so that a load finishing from now on starts at once instead of being held.
		paused = false;
		// held is set only right after a loaded player is stored in mp while paused, so this
		// starts the player that waited for the screen to return.
		if (held) { held = false; mp.start(); }
	}

    @Override
	protected void onPause() {
		super.onPause();
		// Read by the load callback to choose between starting the player and holding it.
		paused = true;
        // Playback is stopped, not paused; a later listen tap builds a fresh player.
        if (mp != null) {mp.stop();}
	}
    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Releases the native player and nulls the field; a load still running at this point is
        // released in its own callback through isDestroyed.
        if (mp != null) {mp.release(); mp = null;}
	}
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestFeature must run before setContentView adds content, so the window is set up first;
    // the layout tvshows supplies the five buttons wired below.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.tvshows);
	
    Button listen= findViewById(R.id.listen);
    listen.setOnClickListener(new OnClickListener(){
    
        @Override
        public void onClick(View v) {
    			   // Frees the previous player before a new load so it does not keep playing under
    			   // the new one.
    			   if (mp != null) {mp.stop(); mp.release(); mp = null;};
    			Log.d("MP", "ONCLICK");
    			// The last argument makes the progress indeterminate; only the UI callback below
    			// dismisses this dialog.
    			final ProgressDialog myPD = ProgressDialog.show(sabrina.this, "Please wait...", "Loading the media file...", true);
    		    
    			
                 // MediaPlayer.create prepares synchronously, including the network fetch, so it
                 // must stay off the UI thread.
                 new Thread() {

        		       @SuppressWarnings("unused")
        			   public void run() {
        		    	   MediaPlayer created = null;
        		    	   try{
        		    		   Log.d("MP", "STARTING");
        		    		   // create returns null when preparation fails; the dialog below is
        		    		   // then still dismissed and the user is told.
        		    		   created = MediaPlayer.create(sabrina.this, audioUri); 
        		    	   }
        		    	   catch (Exception e) { }
        		    	   // Final copy so the Runnable can capture it; null means the load
        		    	   // failed, either by exception or by create returning null.
        		    	   final MediaPlayer player = created;
        		    	  
        		    	   // Handing the result to the UI thread orders the mp write with onPause,
        		    	   // onResume and onDestroy.
        		    	   sabrina.this.runOnUiThread(new Runnable() {
        		       public void run() {
        		    	   // Exceptions from dismiss are swallowed so the player below is still
        		    	   // either stored or released.
        		    	   try{
      			         myPD.dismiss(); }
                 catch (Exception e1) { }
                 // Three outcomes: a failed load shows a toast; a screen already destroyed
                 // releases the player at once, because onDestroy has run and would not see it;
                 // otherwise the player is stored in mp.
                 if (player == null) {
                     Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                 } else if (isDestroyed()) {
                     player.release();
                 } else {
                     mp = player;
                     // Example: tap listen, then press home before loading ends; onPause sets
                     // paused, this sets held, and onResume later starts playback.
                     if (paused) held = true; else mp.start();
                     Log.d("MP", "STARTED");
                 }
                      }
        		   });
                }
             }.start();   
     }});
     
    Button bio = findViewById(R.id.bio);
    // Builds a new dialog on every tap from the message layout, with a fixed title, styled text
    // and image.
    bio.setOnClickListener(new OnClickListener(){
    
        @Override
    public void onClick(View v) {        
            // Dialog code here
            final Dialog dialog = new Dialog(sabrina.this);

            dialog.setContentView(R.layout.message); // custom dialog for about menu
            dialog.setTitle("Sabrina the Teenage Witch");

            TextView text = dialog.findViewById(R.id.text);
            // fromHtml turns the b tags into bold spans, br into line breaks and &nbsp; into
            // non-breaking spaces.
            CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1996 <br><br><b>Last Episode:</b> &nbsp;2003<br><br><b>Summary:</b>&nbsp; A sixteen-year-old high-school student finds out she's a witch.");
            text.setText(styledText);
            ImageView image = dialog.findViewById(R.id.image);
            image.setImageResource(R.drawable.sabrina);

            dialog.show();
            
            // dialog code ends
        }
});
    Button download = findViewById(R.id.download);
    // Permission is checked on every tap; when it is missing, saving resumes from
    // onRequestPermissionsResult once the user grants it.
    download.setOnClickListener(new OnClickListener() {    
        @Override
        public void onClick(View v) {
        		if (hasPermissions()) {
    				saveringtone();
        		}
    			else {
    				requestPerms();
    			}
    		}});
    
    Button watch = findViewById(R.id.watch);
    watch.setOnClickListener(new OnClickListener(){
    
        @Override
    public void onClick(View v) {        
            // Stops playback because this screen finishes; back on sabrinawatch opens a fresh
            // instance of this screen.
            if (mp != null) {mp.stop();};
        	Intent myIntent = new Intent(v.getContext(), sabrinawatch.class);
        	finish();
        	startActivityForResult(myIntent, 0);
        }
});
    Button stop = findViewById(R.id.stop);
    stop.setOnClickListener(new OnClickListener() {
    
    @Override
	public void onClick(View v) 
    	{ 
    		// Stops without releasing; the player stays in mp until listen or onDestroy frees it,
    		// and the null check covers taps before any load.
    		if (mp != null) {
    			mp.stop();
    		}
    	}
    });
}

    /**
     * Returns true only if every listed permission is granted, stopping at the first missing one;
     * with the single entry here it equals one check. An empty list would give false, since
     * proceed starts false.
     */
    private boolean hasPermissions() {
    	boolean proceed = false;
    	String[] permissions = {
    			Manifest.permission.WRITE_EXTERNAL_STORAGE
    	};
    	
    	for (String perms : permissions) {
    		if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
    			proceed=false;
    			break;
    			}
    		else 
    			proceed=true;
    		}
    	return proceed;
    }
    /**
     * Matched in onRequestPermissionsResult; any other code is treated as denied there.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Shows an explanation first and asks only when OK is tapped; requestPermissions exists from
     * API level M, so on older devices OK requests nothing.
     */
    private void requestPerms() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
    	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	    	public void onClick(DialogInterface dialog, int id) {
    	    		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    	    		
    	    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
    	    			requestPermissions(permissions, PERMS_REQUEST_CODE);
    	    		}
    	    	}
    	    })

    	    .setNegativeButton(" ", new DialogInterface.OnClickListener() {
    	    	public void onClick(DialogInterface dialog, int id) {
    	    		//Do nothing...
    	    	}
    	    });
    	builder.show();
    }

	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	// An empty result array counts as denied.
    	boolean permissionsAllowed = grantResults.length > 0;
    	
    	switch (requestCode) {
    		case PERMS_REQUEST_CODE: {
    			for (int res : grantResults) {
    				// AND over all results, so one denial fails the request: {GRANTED} gives true,
    				// {GRANTED, DENIED} gives false.
    				permissionsAllowed = permissionsAllowed && (res == PackageManager.PERMISSION_GRANTED);
    			}
    		} break;
    		
    		default: {
    			permissionsAllowed = false;
    		} break;
    	}
    	
    	if (permissionsAllowed) {
			// Runs the save that was waiting for the permission.
			saveringtone();
    	}
    	else {    		
    		// The toast shows only when a rationale should be shown, that is, denied without
    		// "don't ask again"; after that choice the denial stays silent.
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    			Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
    		}
    	}
    }
		
		protected static final String TAG = null;
		private void saveringtone()
		{
    	// Stops playback so the player and the download do not both use the network and audio at
    	// once.
    	if (mp != null) {mp.stop();}
					Log.d("MP", "ONCLICK");
	    			        		       final ProgressDialog myPD = ProgressDialog.show(sabrina.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
	    		    	        		   //Creating a child thread
	    		    	        		   new Thread() {

	    		    	        		       // Copies the remote song to a fixed file, registers
	    		    	        		       // it in the media store as a ringtone and makes it
	    		    	        		       // the default, then reports through one UI callback.
	    		    	        		       public void run() {
	    		    	        		    	   BufferedInputStream getit = null;
	    		    	        		    	   BufferedOutputStream bout = null;
	    		    	        		    	   boolean saved = false;
	    		    	        		    	   try{
	    		    		    	               // This folder, path1 and yourFile repeat the same
	    		    		    	               // location, so all three literals must agree.
	    		    		    	               File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
	    		    		    	            
	    		    		    	               // If the folder cannot be created, the thread
	    		    		    	               // throws. The progress dialog is then dismissed
	    		    		    	               // below.
	    		    		    	               if (!sddir.exists()) { // if the location doesn't exist,
	    		    		    	                  if (!sddir.mkdirs()) {
	    		    		    	                      Log.e(TAG, "Create dir in sdcard failed");
	    		    		    	                        throw new IOException("Create dir in sdcard failed");
	    		    		    	               }
	    		    		    	               }
	    		    		    	               
	    		    		    	               URL u = new URL("http://media.example/Sabrina.mp3");
	    	    		    	                   getit = new BufferedInputStream(u.openStream());
	    	    		    	                   String path1 = "/storage/emulated/0/Download/audio/ringtones/Sabrina.mp3";
	    	    		    	                   final FileOutputStream saveit = new FileOutputStream(path1);
	    	    		    	                   // Reads of up to 1024 bytes; each chunk writes
	    	    		    	                   // exactly the count read, so a final read of 300
	    	    		    	                   // bytes writes 300, not 1024, and -1 ends the loop.
	    	    		    	                   bout = new BufferedOutputStream(saveit, 1024);
	    	    		    	                   byte data[] = new byte[1024];
	    	    		    	                   int readed = getit.read(data,0,1024);
	    	    		    	                   while(readed != -1) {
	    	    		    	                   bout.write(data, 0, readed);
	    	    		    	                   readed = getit.read(data,0,1024);
	    	    		    	                   }
	    	    		    	                   // Closing bout flushes its buffer into saveit, so
	    	    		    	                   // the file is complete before saved is set; closing
	    	    		    	                   // saveit again afterwards has no effect.
	    	    		    	                   bout.close();
	    	    		    	                   getit.close();
	    	    		    	                   saveit.close();
	    	    		    	                   // From here on the result counts as saved, even if
	    	    		    	                   // registering the entry or setting the default
	    	    		    	                   // fails.
	    	    		    	                   saved = true;
	    				    	               
	    				    	                File yourFile = new File("/storage/emulated/0/Download/audio/ringtones", "Sabrina.mp3");
	    				    	                ContentValues values = new ContentValues();
	    				    	                // DATA is the absolute path the media store indexes;
	    				    	                // getContentUriForPath picks the external or
	    				    	                // internal audio table from that path.
	    				    	                values.put(MediaStore.MediaColumns.DATA, yourFile.getAbsolutePath());
	    				    	                values.put(MediaStore.MediaColumns.TITLE, "Sabrina the Teenage Witch");
	    				    	                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	    				    	                values.put(MediaStore.Audio.Media.ARTIST, "Sabrina the Teenage Witch");
	    				    	                // Marked as a ringtone only, so the entry does not
	    				    	                // appear in music, notification or alarm lists.
	    				    	                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	    				    	                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	    				    	                values.put(MediaStore.Audio.Media.IS_ALARM, false);
	    				    	                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

	    				    	                //Insert it into the database
	    				    	                Uri uri = MediaStore.Audio.Media.getContentUriForPath(yourFile.getAbsolutePath());
	    				    	                Uri newUri = getContentResolver().insert(uri, values);
	    				    	            
	    				    	                // Sets the phone's default ringtone to whatever
	    				    	                // entry insert returned.
	    				    	                RingtoneManager.setActualDefaultRingtoneUri(sabrina.this, RingtoneManager.TYPE_RINGTONE, newUri);
	    		    	        		    	   }
	    		    	        		    	catch (Exception e) { }
	    		    	        		    	finally {
	    		    	        		    	    // Closes streams left open by a failure midway; on
	    		    	        		    	    // success they are already closed and closing again
	    		    	        		    	    // has no effect.
	    		    	        		    	    try { if (bout != null) bout.close(); } catch (Exception e) { }
	    		    	        		    	    try { if (getit != null) getit.close(); } catch (Exception e) { }
	    		    	        		    	    // A partial file is deleted only if the output had
	    		    	        		    	    // been opened and the copy did not finish; a failure
	    		    	        		    	    // before opening leaves any earlier copy in place.
	    		    	        		    	    if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/Sabrina.mp3").delete();
	    		    	        		    	}
	    		    	        		    	final boolean ok = saved;
	    		    	        		    	  
	    		    	        		    	   sabrina.this.runOnUiThread(new Runnable() {
	    		    	        		       public void run() {
	    	    		    	        		    	   try{
	    		    	                          myPD.dismiss();
	    		    	                          // Reports only whether the file copy finished, with
	    		    	                          // either the success or the failure text.
	    		    	                          Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show(); 
	    			    	        		    	   }
	    	    		    	        		    	catch (Exception e1) { }}
	    			    	        		   });
	    		    	        		   }
	    		    	        		}.start();
	    		    	        		
	}
    }
