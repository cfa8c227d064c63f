/*
 * Drives one theme screen: streaming its audio, showing an HTML bio with an image, saving the
 * audio as the default ringtone, switching to a video screen and stopping playback. Loading and
 * saving happen on worker threads behind progress dialogs and return their outcome through
 * runOnUiThread, so mediaPlayer, paused and held are only written on the UI thread. All buttons
 * and lifecycle callbacks share the one mediaPlayer: listen swaps it for a new one, stop, watch,
 * Back and onPause stop it, and onDestroy releases it. A save proceeds at once when storage access
 * is granted; otherwise it waits for the permission answer in onRequestPermissionsResult.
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

public class startrekenterprise extends Activity {
	/**
	 * Identifies the storage permission request when its answer arrives in
	 * onRequestPermissionsResult; other codes are ignored there.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	protected static final String TAG = null;
	/**
	 * Points at the same stream as audioUrl; MediaPlayer.create takes this Uri, while the save
	 * opens audioUrl as a plain URL.
	 */
	Uri audioUri = Uri.parse("http://media.example/startrekenterprise.mp3"); 
	String song = "startrekenterprise.mp3";
	String IMGNAME = "startrekenterprise";
	String audioUrl = "http://media.example/startrekenterprise.mp3";
	/**
	 * Where the download is written, and the file removed if the download breaks off before
	 * completing.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/startrekenterprise.mp3";
	String artist = "Star Trek: Enterprise";
	String biodescription = "<b>First Aired:</b>&nbsp; 2001 <br><br><b>Last Episode:</b> &nbsp;2005<br><br><b>Summary:</b>&nbsp; A century before Captain Kirk's five-year mission, Jonathan Archer captains the United Earth ship Enterprise during the early years of Starfleet, leading up to the Earth-Romulan War and the formation of the Federation.";
	
	MediaPlayer mediaPlayer = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Stops playback, then finishes and opens twothouthree, so Back moves there instead of to
	 * whichever screen launched this one.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		Intent myIntent = new Intent(this, twothouthree.class);
		this.finish();
		this.startActivityForResult(myIntent, 0);
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// held only becomes true just after mediaPlayer is set, so it is non-null here and has not
		// yet played, so start begins the theme from the beginning.
		if (held) { held = false; mediaPlayer.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;

		if (mediaPlayer != null) {
			// The player is stopped rather than paused, and onResume does not restart a stopped
			// player, so listen must be pressed to hear the theme again.
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Releasing frees native resources; a load that finishes later finds isDestroyed true
			// and releases its player instead of keeping it.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set activity to full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows);

		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Keeps at most one player alive: the previous one is released before loading, so
				// a second tap restarts the theme rather than adding a player.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				Log.d("MP", "ONCLICK");
				final ProgressDialog myPD = ProgressDialog.show(
						startrekenterprise.this, "Please wait...",
						"Loading the media file...", true);
				// MediaPlayer.create prepares synchronously and blocks on a network URI, so it
				// runs on its own thread. If it returns null, the user is told once the
				// dialog has closed.
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						// An exception here is swallowed, leaving created null, which the UI
						// callback treats like a null from create.
						try {
							Log.d("MP", "STARTING");
							created = MediaPlayer.create(
									startrekenterprise.this, audioUri);
						} catch (Exception e) {
						}
						final MediaPlayer player = created;
						// All changes to the shared fields happen in this UI-thread runnable, not
						// on the loading thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									myPD.dismiss();
								} catch (Exception e) {
								}
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mediaPlayer = player;
									if (paused) held = true; else mediaPlayer.start();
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
			public void onClick(View v) {
				final Dialog dialog = new Dialog(startrekenterprise.this);
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);
				TextView text = dialog.findViewById(R.id.text);
				Spanned biotext = Html.fromHtml(biodescription);	
				text.setText(biotext);
				ImageView image = dialog.findViewById(R.id.image);
				// The drawable is looked up by the name in IMGNAME within this package at runtime.
				image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
				dialog.show();
			}
		});

		Button download = findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With write access already granted the save starts now; otherwise an explanation
				// dialog leads to the system request.
				if (hasPermissions()) saveringtone();
				else requestPerms();
			}
		});
		
		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Halts playback before moving to startrekenterprisewatch; this screen finishes,
				// and Back on the video screen reopens it.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				Intent myIntent = new Intent(v.getContext(), startrekenterprisewatch.class);
				startrekenterprise.this.finish();
				startrekenterprise.this.startActivityForResult(myIntent, 0);
				return;
			}
		});
		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stopping keeps the player object; listen releases and replaces it, or onDestroy
				// frees it.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}			
			}
		});
	}

	private boolean hasPermissions() {
		boolean hasperms = true;
		String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
		for (String perm : perms){
			if (checkCallingOrSelfPermission(perm)!= PackageManager.PERMISSION_GRANTED) hasperms=false;
		}
		return hasperms;
	}

	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Shown before the system request; OK only asks on Android M and later, where storage
		// permission is requested at runtime.
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(perms, PERMS_REQUEST_CODE);
			}
		})
		.setNegativeButton(" ", new DialogInterface.OnClickListener() {

			// This button, whose label is a single space, just dismisses the dialog.
			public void onClick(DialogInterface dialog, int id) {

			}

		});
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		boolean showRationale;
		// An empty result array means the request was interrupted, so the flag starts false then;
		// otherwise each result is ANDed in, so {GRANTED} gives true and {DENIED} gives false.
		boolean permssionGranted= grantResults.length > 0;
		switch(permsRequestCode){
		case PERMS_REQUEST_CODE:
			for (int res : grantResults) permssionGranted= permssionGranted&&res==PackageManager.PERMISSION_GRANTED;
			break;
		// A reply to any other request code never leads to a save.
		default:
			permssionGranted=false;;
		}
		if (permssionGranted) saveringtone();
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// This returns false after the user picked not to be asked again, so the denial toast
			// shows only for a plain refusal.
			showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (showRationale) {
				Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void saveringtone() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(
				startrekenterprise.this, "Please wait...",
				"Saving your ringtone, go to phone settings to set it....", true);
		new Thread() {
			public void run() {
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {
				File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
				// mkdirs runs only when the directory is absent; if it cannot be made the thread
				// throws before downloading.
				if (!sddir.exists()&& !sddir.mkdirs()) {
					Log.e(TAG, "Create dir in sdcard failed");
					throw new IOException("Create dir in sdcard failed");
				}
					// Streams the file through a 1024-byte buffer, writing exactly the count each
					// read returns: 3000 bytes arrive as 1024, 1024 and 952, and -1 stops the
					// loop.
					getit = new BufferedInputStream(new URL(audioUrl).openStream());
					FileOutputStream saveit = new FileOutputStream(ringtonePath);
					bout = new BufferedOutputStream(saveit, 1024);
					byte[] data = new byte[1024];
					int readed = getit.read(data, 0, 1024);
					while (readed != -1) {
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);
					}
					// Closing bout pushes buffered bytes through saveit; saved is set once the
					// whole file is written, so an error while registering it below keeps the file
					// and the success message.
					bout.close();
					getit.close();
					saveit.close();
					saved = true;
					
					// Directory plus song must name the file ringtonePath wrote.
					File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
					ContentValues values = new ContentValues();

			        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
			        values.put(MediaStore.MediaColumns.TITLE, artist);
			        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
			        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
			        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
			        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
			        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			        // The content URI is chosen from the path, internal or external, and the new
			        // row's URI is set as the default ringtone.
			        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
			        Uri newUri = getContentResolver().insert(uri, values);
			        RingtoneManager.setActualDefaultRingtoneUri(startrekenterprise.this, RingtoneManager.TYPE_RINGTONE, newUri);
				} catch (Exception e) {
				} finally {
					// Repeat closes cover a failure mid-copy; a second close of a closed stream
					// does nothing.
					try { if (bout != null) bout.close(); } catch (Exception e) {}
					try { if (getit != null) getit.close(); } catch (Exception e) {}
					// bout exists only after the output file was opened, so an interrupted
					// download is deleted, and a failure creating the directory or opening the URL
					// leaves nothing to delete.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				final boolean ok = saved;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// dismiss can throw once the window is gone, hence the try; ok decides
						// which message the toast shows.
						try {
							myPD.dismiss();
							Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}
				});
			}
		}.start();
	}
}
