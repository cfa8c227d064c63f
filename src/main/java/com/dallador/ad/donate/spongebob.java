/*
 * Runs one TV theme screen: a fullscreen layout whose buttons stream the theme tune, open a styled
 * biography dialog, save the tune as the phone ringtone, open the video screen, or stop playback.
 * Loading and saving each run on a background thread behind a ProgressDialog and report back
 * through runOnUiThread. The field mp holds the current player; click handlers and lifecycle
 * methods stop or release it, and paused and held make a player that finishes loading during a
 * pause start in onResume. Saving needs the storage permission first; after a grant,
 * onRequestPermissionsResult calls saveringtone.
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

public class spongebob extends Activity {
	/**
	 * audioUri and audioUrl hold the same address. The Uri is streamed by MediaPlayer.create, and
	 * the String is downloaded through URL.openStream.
	 */
	Uri audioUri = Uri.parse("http://media.example/spongebob.mp3");
	String song = "spongebob.mp3";
	String IMGNAME = "spongebob";
	String audioUrl = "http://media.example/spongebob.mp3";
	/**
	 * This path has to equal the saveringtone directory plus song. The file is written here but
	 * registered from File(dir, song), so editing one alone registers a missing file.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/spongebob.mp3";
	String artist = "Spongebob";
	/**
	 * Html.fromHtml turns this markup into styled text for the bio dialog.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1999 <br><br><b>Last Episode:</b> &nbsp;Still Running<br><br><b>Summary:</b>&nbsp; The misadventures of a talking sea sponge who works at a fast food restaurant, attends a boating school, and lives in an underwater pineapple.";
	/**
	 * The current player, or null. It is only assigned and cleared on the UI thread; the worker
	 * threads never read it.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;

	@Override
	public void onBackPressed() {
		if(mp != null){
			mp.stop();
		}
		// go back to ninetythree.java
		Intent intent = new Intent(spongebob.this, ninetythree.class);
		int dallador = 0;
		// Finishing first and then starting ninetythree replaces this screen instead of stacking
		// on it; the request code is never read in this class.
		spongebob.this.finish();
		spongebob.this.startActivityForResult(intent, dallador); 
		return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// paused is cleared before held is checked, so later loads start immediately.
		paused = false;
		// held becomes true only in the step that assigns mp, so mp here is the player that
		// finished loading during the pause.
		if (held) { held = false; mp.start(); }
	}

	protected void onPause() {
		super.onPause();
		// With paused true, a completing load is parked in held rather than started.
		paused = true;
		if(mp != null){
			mp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if(mp != null){
			mp.release();
			// Nulling mp after release keeps later null checks from touching a released player.
			mp = null;
		}
		super.onDestroy();
	}
	
	protected static final String TAG = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout has to provide the five buttons looked up below.
		setContentView(R.layout.tvshows);
		
		
		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releases any earlier player before mp is replaced, so two streams never play at
				// once from this screen.
				if(mp != null){
					mp.release();
					mp = null;
				}
				Log.d("MP", "ONCLICK");
				// This indeterminate dialog is dismissed by the UI callback whatever the load
				// outcome.
				final ProgressDialog myPD = ProgressDialog.show(spongebob.this, "Please wait...", "Loading the media file...",  true);
				new Thread() {  
				    public void run() {
				    	MediaPlayer created = null;
				    	try {
				    		Log.d("MP", "STARTING");
				    		// MediaPlayer.create returns null when the stream cannot be prepared.
				    		created = MediaPlayer.create(spongebob.this, audioUri);
				    	} catch (Exception e) {}
				    	// A final copy is needed for capture by the Runnable.
				    	final MediaPlayer player = created;
						runOnUiThread(new Runnable() {
							public void run(){
								try {
									// Any exception from dismiss is swallowed so the result
									// handling below still runs.
									myPD.dismiss();
								} catch (Exception e) {}
								// A null player gets a failure toast. A player that arrives after
								// destruction is released, since onDestroy has already run.
								// Otherwise it becomes mp and plays, or is held until onResume if
								// paused.
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mp = player;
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
		bio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View v) {
				// A new dialog is built on each click from the current title, text and image
				// fields.
				Dialog dialog = new Dialog(spongebob.this);
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);
				      
				TextView text = dialog.findViewById(R.id.text);
				CharSequence styledText = Html.fromHtml(biodescription);
				text.setText(styledText);
				ImageView image = dialog.findViewById(R.id.image);
				// getIdentifier resolves the drawable named IMGNAME at runtime and returns 0 if
				// none exists.
				image.setImageResource(getResources().getIdentifier(IMGNAME,"drawable",getPackageName()));			      
				dialog.show();
			}
		});
		
		
		Button download = findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the permission is missing, the save starts only from
				// onRequestPermissionsResult after the user grants it.
				if (hasPermissions()) {
					saveringtone();
				} else {
					requestPerms();
				}
			}
		});
		
		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mp != null){
					// Playback stops before leaving so the tune does not keep playing under the
					// video.
					mp.stop();
				}
				Intent myIntent = new Intent(v.getContext(), spongebobwatch.class);
				spongebob.this.finish();
				spongebob.this.startActivityForResult(myIntent, 0);  
				return;
			}
		});
		
		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mp != null){
					// stop halts playback but leaves the player in mp until the next listen click
					// releases it.
					mp.stop();
				}
			}
		});
	}
	
	
	/**
	 * Returns false on the first permission not granted; the array holds just one.
	 */
	private boolean hasPermissions() {
		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String perms : permissions){
			if (PackageManager.PERMISSION_GRANTED != checkCallingOrSelfPermission(perms))
				return false;
		}
		return true;
	}

	/**
	 * This code matches the request in requestPerms to its case in onRequestPermissionsResult.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK requests the permission only on API 23 and later, where runtime grants exist. The
		// blank negative button just closes the dialog.
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(perms, PERMS_REQUEST_CODE);
				}
			}
		})
		.setNegativeButton(" ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, 
			@NonNull int[] grantResults) {
		// storage starts false for an empty grantResults, as from a cancelled request, so that
		// counts as a denial. For example, [GRANTED] gives true and [DENIED] gives false.
		boolean storage = grantResults.length > 0;
		switch(permsRequestCode){
			case PERMS_REQUEST_CODE:
				for (int res : grantResults){
					storage = storage && res == PackageManager.PERMISSION_GRANTED;
				}
				break;
			default:
				// Results for any other request code never start a save.
				storage = false;
		}
		if(storage) {
			saveringtone();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
		}
	}

	private void saveringtone(){
		if (mp !=null){
			// Playback stops before the download begins.
			mp.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(spongebob.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....",  true); 
		new Thread() {
			@Override
			public void run() {
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {
					// This is the parent directory of ringtonePath and has to match it.
					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
					if (!sddir.exists()) {
						// If mkdirs fails, the thrown exception skips the download with bout still
						// null, so nothing is deleted and the failure toast shows.
						if (!sddir.mkdirs()) {
							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}
					getit = new BufferedInputStream(new URL(audioUrl).openStream());
					FileOutputStream saveit = new FileOutputStream(ringtonePath);
					bout = new BufferedOutputStream(saveit,1024);
					byte data[] = new byte [1024];
					int readed;
					// The copy moves up to 1024 bytes per pass until read returns -1. For example,
					// a 3000-byte stream read as 1024, 1024 and 952 bytes yields the full
					// 3000-byte file.
					readed = getit.read(data,0,1024);
					while (readed != -1) {
						bout.write(data,0,readed);
						readed = getit.read(data,0,1024);
					}
					// Closing bout flushes its buffer first, so saved is only set once every byte
					// is written.
					bout.close();
					getit.close();
					saveit.close();
					// saved is set before the MediaStore step. If registration fails, the file
					// stays and the success toast still shows.
					saved = true;
					
					File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
					ContentValues values = new ContentValues();
		
					// The DATA column links the MediaStore row to the file written above.
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					// getContentUriForPath chooses the internal or external audio table from the
					// path.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					Uri newUri = spongebob.this.getContentResolver().insert(uri, values);
					// The new row becomes the default phone ringtone.
					RingtoneManager.setActualDefaultRingtoneUri(spongebob.this, RingtoneManager.TYPE_RINGTONE, newUri);
					
				} catch (Exception e) {}
				finally {
					// These closes handle paths where the try threw early. A repeat close after
					// success is swallowed.
					try { if (bout != null) bout.close(); } catch (Exception e) {}
					try { if (getit != null) getit.close(); } catch (Exception e) {}
					// bout being set means the output file was created, so a failed or cut-off
					// download is deleted rather than left half-written.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				final boolean ok = saved;
				// Reached after the try completes or throws. The toast says whether it saved.
				runOnUiThread(new Runnable() {
                    public void run() {
                    	try {
                    		myPD.dismiss();
                    		Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                		} catch (Exception e) {}
                	}
				});
			}
		}.start();
	}
}
