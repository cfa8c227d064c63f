/*
 * Runs one TV theme's screen, where Listen streams the theme audio, Bio shows a styled description
 * with a picture, Download saves the audio and makes it the default ringtone, Watch opens
 * thewaltonswatch and Stop halts playback. The mp field is shared by the button handlers and the
 * lifecycle methods, and it is only assigned on the UI thread after a worker thread hands over a
 * prepared player. Download checks the storage permission first; if it is missing, requestPerms
 * asks for it and onRequestPermissionsResult runs saveringtone once it is granted. Back and Watch
 * stop playback and finish this screen before starting the next one.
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

public class thewaltons extends Activity {
	/**
	 * Listen streams audioUri and saveringtone downloads audioUrl; both hold the same address, so
	 * the saved ringtone is the audio that plays.
	 */
	Uri audioUri = Uri.parse("http://themes.example/thewaltons.mp3");
	
	String song = "thewaltons.mp3";
	/**
	 * Resolved to a drawable id at runtime through getIdentifier, which returns 0 when no drawable
	 * has this name.
	 */
	String IMGNAME = "thewaltons";
	String audioUrl = "http://themes.example/thewaltons.mp3";
	/**
	 * Equals the ringtones directory plus song, the same file saveringtone later builds as new
	 * File(path, song), so changing song or the directory means updating this path too.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/thewaltons.mp3";
	/**
	 * Used as the bio dialog's title and as both the TITLE and ARTIST columns of the MediaStore
	 * row.
	 */
	String artist = "The Waltons";
	
	/**
	 * Rendered with Html.fromHtml, so tags and entities like &nbsp; are markup, not text.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1971 <br><br><b>Last Episode:</b> &nbsp;1981<br><br><b>Summary:</b>&nbsp; The life and trials of a 1930s and 1940s Virginia mountain family through financial depression and World War II.";
	
	protected static final String TAG = null;
	
	/**
	 * Back leads to seventythree rather than to whatever screen came before. Playback is only
	 * stopped here; the player is released in onDestroy after finish.
	 */
	@Override
	public void onBackPressed() {
		if(mp != null)
            mp.stop();
		Intent myIntent = new Intent (this, seventythree.class);
		finish();
        startActivityForResult (myIntent, 0);
	}
	
	/**
	 * Stays null until Listen's worker delivers a player; Listen releases the old one before
	 * loading another, and onDestroy releases the last one.
	 */
	MediaPlayer mp=null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	@Override
	protected void onResume() {
	    super.onResume();
	    paused = false;
	    // held is only set in the same step that assigns a non-null player to mp, so mp cannot be
	    // null here.
	    if (held) { held = false; mp.start(); }
	}

	protected void onPause() { 
	    super.onPause(); 
	    // paused is set before stopping, so a player delivered after this point is held instead of
	    // started.
	    paused = true;
	       if(mp != null)
               mp.stop(); } 

	@Override
	protected void onDestroy() {
		// Releasing here and nulling mp frees the native player; a player still loading when this
		// runs is released by the isDestroyed check in Listen.
		if(mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 	// The no-title feature has to be requested before setContentView.
	 	requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.tvshows);
	   
	    Button listen = findViewById(R.id.listen);
	    listen.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View view) {
	          // An earlier player is stopped and released first, so two themes never play
	          // together.
	          if(mp != null) {
        	      mp.stop();
        	      mp.release();
        	      mp = null;
	          }
	          Log.d("MP","ONCLICK");
	    		final ProgressDialog myPD = ProgressDialog.show(thewaltons.this, "Please wait...", "Loading the media file...", true);
	    		
	    		// MediaPlayer.create prepares the stream synchronously, so it runs off the UI
	    		// thread. If create returns null, the user is told.
	    		new Thread() {
	    			@Override
	    			public void run() 
	    			{
	    				MediaPlayer created = null;
	    				try {
	    					Log.d("MP","STARTING");
	    					// Failure either returns null or throws; the exception is swallowed,
	    					// so both cases reach the UI step with player null.
	    					created=MediaPlayer.create(thewaltons.this, audioUri);
	    				} catch (Exception e) { }
	    				final MediaPlayer player = created;
	    				
	    				// Reached whether or not create succeeded. Dismissing a dialog has to
	    				// happen on the UI thread.
	    				runOnUiThread(new Runnable() {
	    					@Override
	    					public void run() 
	    					{
	    						try {
	    							myPD.dismiss();
	    						} catch (Exception e) { }
	    						if (player == null) {
	    							Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
	    						} else if (isDestroyed()) {
	    							player.release();
	    						} else {
	    							mp = player;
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
    	bio.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View view) {
          final Dialog dialog = new Dialog(thewaltons.this);
  		  dialog.setContentView(R.layout.message);
	      dialog.setTitle(artist);
          TextView text = dialog.findViewById(R.id.text);
          Spanned styledText = Html.fromHtml(biodescription);
	      text.setText(styledText);
	      ImageView image = dialog.findViewById(R.id.image);
	      // Looks up the drawable named by IMGNAME in this app's package.
	      image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
 		  dialog.show();
    		}
    	});
    	
    	Button download = findViewById(R.id.download);
    	download.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View view) {
			// With the permission already granted the download starts at once; otherwise it starts
			// later from onRequestPermissionsResult.
			if (hasPermissions()) {
				saveringtone();
			} else {
				requestPerms();
			}
    		}
    	});
    	
    	Button watch = findViewById(R.id.watch);
    	watch.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View view) {
    		if(mp != null)
      	      mp.stop();
            Intent myIntent = new Intent(view.getContext(), thewaltonswatch.class);
    		// finish runs before the new screen starts, so this screen leaves the back stack and
    		// Back on the video screen opens a new instance.
    		finish();
            startActivityForResult(myIntent, 0);
    		}
    	});
    	Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// Stop does not release the player; it is kept until the next Listen or onDestroy.
				if(mp != null)
	      	      mp.stop();
          }
      });
    	}
    
	private boolean hasPermissions() {
		int res = 0;
		String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

		// Returns false at the first permission not granted; with the one-element array this is a
		// single check.
		for (String perms : permissions){
			res = checkCallingOrSelfPermission(perms);
			if (!(res == PackageManager.PERMISSION_GRANTED)){
				return false;
			}
		}
		return true;
	}

	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(thewaltons.this);
		builder.setMessage("In order to save your ringtone, you will need to allow this" +
				" app to write to your devices storage." +
				" Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

						// Below M no runtime request is made, so OK only closes the dialog.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(permissions, PERMS_REQUEST_CODE);
						}
					}
				})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}

	/**
	 * Ties the request made in requestPerms to the matching case in onRequestPermissionsResult.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults leaves allowed false.
		boolean allowed = grantResults.length > 0;

		switch (requestCode){
			case PERMS_REQUEST_CODE:
				// Example: grantResults {GRANTED} keeps allowed true and starts the download;
				// {GRANTED, DENIED} turns it false.
				for (int res : grantResults){
					// if user granted all permissions, allowed = true
					allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
				}
				break;
			default:
				// unknown request code, allowed = false
				allowed = false;
				break;
		}

		if (allowed){
			saveringtone();
		} else {
			// A denial only shows a toast when the rationale should be shown; otherwise nothing
			// happens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(thewaltons.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
    	
	// Downloads the theme and registers it as the default ringtone
	private void saveringtone() {
		// Playback is stopped so the theme does not play while the same file downloads.
		if(mp != null)
  	      mp.stop();
        Log.d("MP","ONCLICK");
  		final ProgressDialog myPD = ProgressDialog.show(thewaltons.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
  		new Thread() {
  			@Override
  			public void run() 
  			{
  				BufferedInputStream getit = null;
  				BufferedOutputStream bout = null;
  				// Marks only that the file copy finished; a failure in the MediaStore step below
  				// leaves it true.
  				boolean saved = false;
  				try {
  		  		    String path = "/storage/emulated/0/Download/audio/ringtones";
  		  		    File sddir = new File(path);
  		  		    if (!sddir.exists()) {
  		  		        // mkdirs also creates missing parent folders; throwing here skips the copy
  		  		        // with saved still false.
  		  		        if (!sddir.mkdirs()) {
  		  		            Log.e(TAG, "Create dir in sdcard failed");
  		  		            throw new IOException("Create dir in sdcard failed");
  		  		        }
  		  		    }
  		  		    
  		  		    getit = new BufferedInputStream(new URL(audioUrl).openStream());
  		  		    FileOutputStream saveit = new FileOutputStream(ringtonePath); 
  		  		    bout = new BufferedOutputStream(saveit,1024);
  		  		    // Copies in 1024-byte chunks and writes only the count read, since the last
  		  		    // chunk can be shorter: a 2500-byte file is written as 1024, 1024 and 452
  		  		    // bytes, then read returns -1.
  		  		    byte data[] = new byte[1024];
  		  		    int readed = getit.read(data,0,1024);
  		  		    
  		  		    while(readed !=-1)
  		  		    {
  		  		    bout.write(data,0,readed);
  		  		    readed = getit.read(data,0,1024);
  		  		    }
  		  		    
  		  		    // Closing bout flushes its buffer into saveit and closes it as well, so every
  		  		    // byte is on disk before saved is set.
  		  		    bout.close();
  		  		    getit.close();
  		  		    saveit.close();
  		  		    saved = true;
  		  		    
  		  		    File k = new File(path, song);
  		  		 
  		  		    ContentValues values = new ContentValues();
  		  		    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
  		  		    values.put(MediaStore.MediaColumns.TITLE, artist);
  		  		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
  		  		    values.put(MediaStore.Audio.Media.ARTIST, artist);
  		  		    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
  		  		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
  		  		    values.put(MediaStore.Audio.Media.IS_ALARM, false);
  		  		    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					// Picks the audio table that matches where the file lives, and the new row's
					// Uri becomes the default ringtone.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
  		  		    Uri newUri = getContentResolver().insert(uri, values);
  		  		    RingtoneManager.setActualDefaultRingtoneUri(thewaltons.this, RingtoneManager.TYPE_RINGTONE, newUri);
					} catch (Exception e) { } finally {
  					// Closes the streams when an exception cut the copy short; closing them a
  					// second time after success has no effect.
  					try { if (bout != null) bout.close(); } catch (Exception e) { }
  					try { if (getit != null) getit.close(); } catch (Exception e) { }
  					// A partial file is deleted only when the output stream was opened and the
  					// copy did not finish, e.g. a connection lost after three chunks.
  					if (!saved && bout != null) new File(ringtonePath).delete();
  				}
  				// Copied into a final local so the UI Runnable can read it.
  				final boolean ok = saved;
  				
  				runOnUiThread(new Runnable() {
  					@Override
  					public void run() 
  					{
  						try {
  							myPD.dismiss();
  							Toast myToast = Toast.makeText(
  								    getApplicationContext(),
  								    ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
  								    Toast.LENGTH_LONG
  								    );
  								myToast.show();
  						} catch (Exception e) { }
  					}
  				});
  			}
  		}.start();
	}
	}
