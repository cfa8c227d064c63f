/*
 * A show's theme screen with five buttons, built on the tvshows layout. Listen loads the theme
 * audio into a MediaPlayer on a worker thread and plays it. Bio opens a dialog with formatted text
 * and a picture. Download saves the mp3 as a ringtone. Watch opens miamivicewatch, and stop halts
 * playback. The field mp is the current player; the buttons and lifecycle methods stop or release
 * it, while paused and held hold back a load that finishes off screen. Download either runs
 * saveringtone directly, or goes through requestPerms and then onRequestPermissionsResult, which
 * calls saveringtone once access is granted.
 */
package com.dallador.ad.donate;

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

public class miamivice extends Activity {
	/**
	 * requestPerms sends this code and onRequestPermissionsResult matches it, so both must use the
	 * same value.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	/**
	 * The listen player loads from this Uri, while saveringtone opens audioUrl as a plain stream;
	 * the two name the same audio.
	 */
	Uri audioUri = Uri.parse("http://themes.example/miamivice.mp3");
	String song = "miamivice.mp3";
	String IMGNAME = "miamivice";
	String audioUrl = "http://themes.example/miamivice.mp3";
	/**
	 * saveringtone writes to this file and deletes it when the copy does not finish.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/miamivice.mp3";
	protected static final String TAG = null;
	
	/**
	 * Null until a load succeeds; each listen click replaces it, and onDestroy releases it.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Used as the bio dialog title and as both the TITLE and ARTIST of the saved ringtone entry.
	 */
	String artist = "Miami Vice";
	/**
	 * HTML markup that the bio button renders with Html.fromHtml.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1984 <br><br>" 
+"<b>Last Episode:</b> &nbsp;1990<br><br>"
+"<b>Summary:</b>&nbsp; Resplendent with authentic 1980's music, fashion and vibe, \"Miami Vice\" follows two undercover detectives and their extended team through the mean streets of Miami.";


	@Override
	public void onBackPressed() {
		// The player is only stopped here; finish() leads to onDestroy, which releases it.
		if(mp != null)
			mp.stop();
		Intent i = new Intent(this,eightythree.class);
		this.finish();
		startActivityForResult(i,0);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only when a player arrived while paused, so mp is not null here; clearing
        // held keeps a later resume from starting it twice.
        if (held) { held = false; mp.start(); }
    }

	@Override
    protected void onPause() {
		super.onPause();
		// paused is set before stopping, so a load that completes on the UI thread after this
		// point holds the player instead of starting it.
		paused = true;
		if(mp != null)
			mp.stop();
    }

	@Override
	protected void onDestroy() {
		if(mp != null) {
			// Nulling mp stops the other handlers from touching a released player.
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows);
		
		//the listen button
		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Any earlier player is stopped and released first, so only one player exists at a
				// time.
				if(mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}
								
				Log.d("MP", "ONCLICK");
				//inform user data is loading
				final ProgressDialog myPD  = ProgressDialog.show(miamivice.this, "Please wait...", "Loading the media file...",true); 
				// MediaPlayer.create prepares the stream synchronously, so it runs off the UI
				// thread; a failure or a swallowed exception leaves created null.
				new Thread () {
					public void run () {
						MediaPlayer created = null;
						try{
							Log.d("MP", "STARTING");
							created = MediaPlayer.create(miamivice.this, audioUri);
						}
						catch(Exception e) {}
						final MediaPlayer player = created;
						// mp, paused and held are used only on the UI thread, so the result is
						// handed over through runOnUiThread.
						runOnUiThread(new Runnable () {
							public void run() {
								try{myPD.dismiss();}catch(Exception e){}
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mp = player;
									// While paused, the start waits for onResume through held.
									if (paused) held = true; else mp.start();
									Log.d("MP", "STARTED");
								}
							}
						});
					}
				}.start();
			}
		});
		
		//the bio button
		Button bio = findViewById(R.id.bio);
			bio.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						final Dialog dialog = new Dialog(miamivice.this);
						dialog.setContentView(R.layout.message);
						dialog.setTitle(artist);

						TextView text = dialog.findViewById(R.id.text);
						Spanned markedUp = Html.fromHtml(biodescription);
						text.setText(markedUp);

						ImageView image = dialog.findViewById(R.id.image);
						// The picture is looked up by name at run time, so IMGNAME must match a
						// drawable's file name.
						image.setImageResource(getResources().getIdentifier(IMGNAME ,"drawable",getPackageName()));
						dialog.show();
				}});
		
			//the download button
			Button download = findViewById(R.id.download);
			download.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Permission is checked on every click; without it, saving waits for the
					// user's answer in onRequestPermissionsResult.
					if (hasPermissions()) {saveringtone();}
					else {requestPerms();}
			}});
						
			//the watch button
			Button watch = findViewById(R.id.watch);
			watch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Playback stops before this screen finishes and the watch screen opens.
					if(mp != null)
						mp.stop();
					Intent myIntent = new Intent(v.getContext(),miamivicewatch.class);
					miamivice.this.finish();
					startActivityForResult(myIntent,0);
			 }});
			
			Button stop = findViewById(R.id.stop);
		    stop.setOnClickListener(new OnClickListener() {
		      public void onClick(View view) {
			// Stop leaves mp allocated; the next listen click releases it.
			if(mp != null)
				mp.stop();
		}});
			
	}





/**
 * Returns false at the first permission not granted; with a single entry, it is true only when
 * storage write access is held.
 */
private boolean hasPermissions() {
	int res = 0;
	String[] permissions = new String[] {
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
	for (String perms : permissions) {
		res = checkCallingOrSelfPermission(perms);
		if (!(res == PackageManager.PERMISSION_GRANTED)) {
			return false;
		}
	}
	return true;
}

private void requestPerms(){
AlertDialog.Builder builder = new AlertDialog.Builder(this);
builder.setMessage("In order to save your ringtone, you will need to allow " +
		"this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	      String[] permissions = new String[] {
        	    		  android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        	    			};	               
        	   
        	  // Runtime requests exist only from API level M; below it, pressing OK asks for
        	  // nothing.
        	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        		  miamivice.this.requestPermissions(permissions, PERMS_REQUEST_CODE);
        			}
           }
       })
       .setNegativeButton(" ", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // User cancelled the dialog so do nothing.
           }
       });
// Show the explanation dialog
builder.show();

}

/**
 * b starts true only for a non-empty array and is ANDed with each result, so one denial gives
 * false. For example, {GRANTED} saves, and {} (a cancelled request) does not. An unknown request
 * code also forces false.
 */
@Override
public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {
// If request is cancelled, the result arrays are empty.
boolean b = grantResults.length > 0;
switch (requestCode) {
  case PERMS_REQUEST_CODE: {
		for (int res : grantResults) {
			// if user granted all permissions.
			b = b && (res == PackageManager.PERMISSION_GRANTED);
		}
	break;
  }
  default: {
	// unknown request code.
	b = false;
	}
}
if (b) {
	 saveringtone();
}else {
	// The denial toast appears only when the system would show a rationale; otherwise a denial
	// stays silent.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(
		      android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{Toast.makeText(miamivice.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();}
	  }
	}

/**
 * The download, MediaStore insert and default-ringtone step run on a worker thread, and the result
 * toast is posted back to the UI thread.
 */
private void saveringtone(){
	if(mp != null)
		mp.stop();
					
	Log.d("MP", "ONCLICK");
	//inform user data is loading
	final ProgressDialog myPD  = ProgressDialog.show(this, "Please wait...", "Saving your ringtone, go to phone settings to set it....",true); 
	new Thread () {
		public void run () {
			BufferedInputStream getit = null;
			BufferedOutputStream bout = null;
			boolean saved = false;
			try{
				final String ringtoneDir = "/storage/emulated/0/Download/audio/ringtones";
				File sddir = new File(ringtoneDir);
				// A missing folder is created; if mkdirs fails, the throw skips to the catch with
				// saved still false.
				if (!sddir.exists()) {
				    if (!sddir.mkdirs()) {
				    Log.e(TAG, "Create dir in sdcard failed");
				            throw new IOException("Create dir in sdcard failed");
				    }
				}

				getit = new BufferedInputStream(new URL(audioUrl).openStream());
				FileOutputStream saveit = new FileOutputStream(ringtonePath);
				bout = new BufferedOutputStream(saveit, 1024);
				byte[ ] data = new byte[1024];
				// Reads up to 1024 bytes at a time and writes exactly the count read until read
				// returns -1. A 2500-byte file goes in as 1024, 1024 and 452.
				int readed = getit.read(data,0,1024);
				while(readed != -1) {
					bout.write(data,0, readed);
					readed = getit.read(data,0,1024);
				}
				// Closing flushes the buffer before saved is set, so saved covers only the
				// finished file write; the MediaStore steps below leave it unchanged.
				bout.close();
				getit.close();
				saveit.close();
				saved = true;
				
				//if we put in "/storage/emulated/0/Download/audio/ringtones" as a file, it would be a subdirectory, 
				//but if we did "/storage/emulated/0/Download/audio/ringtones/ringtonename.mp3" it would work, and would exist in folder
				File  k = new File("/storage/emulated/0/Download/audio/ringtones", song);
				ContentValues values = new ContentValues();
				// DATA must be the absolute path of the file just written, so k must name the same
				// file as ringtonePath.
				values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, artist);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				values.put(MediaStore.Audio.Media.ARTIST, artist);
				// These flags list the entry as a ringtone only, not as a notification, alarm or
				// music track.
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);

				//Insert it into the database
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
				Uri newUri = getContentResolver().insert(uri, values);

				RingtoneManager.setActualDefaultRingtoneUri(miamivice.this, RingtoneManager.TYPE_RINGTONE, newUri);
			}
			catch(Exception e) {}
			finally {
				// Closing a second time after the normal path is harmless here, because any error
				// is swallowed.
				try{if(bout != null) bout.close();}catch(Exception e){}
				try{if(getit != null) getit.close();}catch(Exception e){}
				// A partial file is removed only if the output was opened and the copy did not
				// complete.
				if(!saved && bout != null) new File(ringtonePath).delete();
			}
			final boolean ok = saved;
			runOnUiThread(new Runnable () {
				public void run() {
					try{
						myPD.dismiss();
						 Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", 
                                 Toast.LENGTH_LONG).show();}catch(Exception e){}
				}
			});
		}
	}.start();
}

}
