/*
 * Shows one TV theme's screen, with buttons to stream its audio, open a short HTML bio, save the
 * audio as the phone's ringtone, stop playback, or move to the matching video screen. Loading the
 * audio and downloading the ringtone each run on a worker thread behind a ProgressDialog. Each
 * reports back through runOnUiThread, where the dialog is dismissed whatever the outcome. The
 * field mp holds the current MediaPlayer: onPause stops it, onDestroy releases it, and the paused
 * and held flags let a player that finished loading in the background start on resume. Saving
 * first checks the storage permission; if it is missing, an explanation dialog leads to the
 * runtime request, and the save continues in onRequestPermissionsResult once the permission is
 * granted.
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

public class ateam extends Activity {
	/**
	 * This address must match audioUrl. Playback reads this Uri, but the download reads the
	 * string, so change both together.
	 */
	Uri audioUri = Uri.parse("http://dallador.example/ateam.mp3");
	/**
	 * File name of the saved ringtone; it must equal the last part of ringtonePath, because the
	 * download writes to ringtonePath while the MediaStore entry is built from the directory plus
	 * this name.
	 */
	String song = "ateam.mp3";
	/**
	 * Drawable resource name looked up at run time for the bio image.
	 */
	String IMGNAME = "ateam";
	String audioUrl = "http://dallador.example/ateam.mp3";
	/**
	 * Full target path of the download; its directory must be the one saveringtone creates.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/ateam.mp3";
	/**
	 * Used as the bio dialog title and as both the title and artist of the saved ringtone.
	 */
	String artist = "The A-Team";
	/**
	 * Passed through Html.fromHtml, so simple tags such as b and br and entities such as &nbsp;
	 * are rendered.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1983 <br><br>" +
			"<b>Last Episode:</b> &nbsp;1987" +
			"<br><br><b>Summary:</b>&nbsp; Four Vietnam vets, framed " +
			"for a crime they didn't commit, help the innocent while on the run" +
			" from the military.";
	protected static final String TAG = null;
	/**
	 * The one player this screen owns; it is null before any load and after release, and each
	 * listen click replaces it.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;

	@Override
	public void onBackPressed() {
		// Sound is stopped before leaving; the player itself is released later in onDestroy.
		if (mp != null) {
			mp.stop();
		}
		// Back opens the eighty activity and finishes this one, so this screen does not stay on
		// the stack.
		Intent intent = new Intent(this,eighty.class);
		finish();startActivityForResult(intent, 0);
	}// onBackPressed

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// held is only set after mp has been assigned, so mp is non-null here; this starts a
		// player that finished loading while the screen was paused.
		if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both this and the load callback run on the UI thread, so a player that arrives after
		// this point is held instead of started.
		paused = true;
		if (mp != null) {
			mp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows);

		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The old player is stopped and released before a new load, so two copies never
				// play at once.
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}
				Log.d("MP", "ONCLICK");
				// The indeterminate spinner stays up while the stream is prepared and is dismissed
				// in the UI callback on every outcome.
				final ProgressDialog myPD = ProgressDialog.show(ateam.this,
						"Please wait...", "Loading the media file...", true);
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						try {
							Log.d("MP", "STARTING");
							// create prepares synchronously over the network, so it runs off the
							// UI thread. If create returns null or throws, the user is told
							// below.
							created = MediaPlayer.create(ateam.this, audioUri);

						} catch (Exception e) {
						}
						final MediaPlayer player = created;
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// Dismiss is wrapped because the dialog's window may already
									// be detached by the time the load finishes.
									myPD.dismiss();
								} catch (Exception e) {
								}
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mp = player;
									// While paused, the player is kept but not started; onResume
									// starts it and clears held.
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
		bio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new Dialog(ateam.this);
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);
				TextView text = dialog.findViewById(R.id.text);
				CharSequence styledText = Html.fromHtml(biodescription);
				text.setText(styledText);
				ImageView image = dialog.findViewById(R.id.image);
				// Resolves IMGNAME to a drawable id at run time; getIdentifier returns 0 when no
				// drawable has that name.
				int resID = getResources().getIdentifier(IMGNAME, "drawable",
						getPackageName());
				image.setImageResource(resID);
				dialog.show();
			}
		});

		Button download = findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the permission is already granted, the download starts at once; otherwise the
				// user sees an explanation first, and the download continues from
				// onRequestPermissionsResult.
				if (hasPermissions()) {
					saveringtone();
				} else {
					requestPerms();
				}
			}

			});

		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The audio is stopped so it does not play under the video; this screen is then
				// finished and ateamwatch opened.
				if (mp != null) {
				mp.stop();
				}
				Intent myIntent = new Intent(v.getContext(),ateamwatch.class);
				finish();startActivityForResult(myIntent, 0);
				}
		});

		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only stops; mp stays set, and listen always builds a fresh player rather than
				// restarting this one.
				if (mp != null) {
					mp.stop();
				}
			}
		});

	}//end onCreate

	/**
	 * Returns false at the first permission that is not granted, and true only when every listed
	 * one is; with the single storage entry, the result is just that permission's state.
	 */
	private boolean hasPermissions() {
		final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE}; boolean hasPerms = false;
		for(String perms : permissions){
			if(checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED){
				return hasPerms;
			}
		} return hasPerms = true;
	}
	private void requestPerms(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("In order to save your ringtone, you will need " +
				"to allow this app to write to your devices storage. " +
				"Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						final String[] permissions =
								{Manifest.permission.WRITE_EXTERNAL_STORAGE};
						// Runtime requests exist only from Android M on; below that, OK does
						// nothing.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(permissions, PERMS_REQUEST_CODE);
						}}
				})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						/*disallow download*/
					}});
		builder.show();
	}
	/**
	 * Links the request made in requestPerms to the matching case in onRequestPermissionsResult.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	/**
	 * dloadRingtone starts true only if some result came back, then is ANDed with every grant; for
	 * example {GRANTED} gives true, {GRANTED, DENIED} gives false, and an empty array or any other
	 * request code gives false.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) { boolean dloadRingtone = grantResults.length > 0;
		switch (requestCode) {
			case PERMS_REQUEST_CODE: {
				for (int res : grantResults) {
					dloadRingtone = dloadRingtone && (res == PackageManager.PERMISSION_GRANTED);
				} break;}
			default: {
				dloadRingtone = false;
			}}
		if (dloadRingtone){
			saveringtone();
		} else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The denial toast appears only when the platform says a rationale should be
				// shown; otherwise the denial is silent.
				if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					Toast.makeText(this, "Storage Permissions denied.",
							Toast.LENGTH_SHORT).show(); } }
		}}

	/**
	 * Stops playback, then on a worker thread downloads audioUrl to ringtonePath, registers the
	 * file in MediaStore as a ringtone and makes it the default ringtone; every exception is
	 * caught, and the UI callback reports success or failure from saved.
	 */
	private void saveringtone() {
		if (mp != null) {
			mp.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(ateam.this,
				"Please wait...",
				"Saving your ringtone, go to phone settings to set it....",
				true);
		new Thread() {
			public void run() {
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {
							File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
					// mkdirs creates any missing parent directories; if it fails, the IOException
					// jumps to the catch and the save is reported as failed.
					if (!sddir.exists()) {
						if (sddir.mkdirs()) {
						} else {
							Log.e(TAG,
									"Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}}
					URL url = new URL(audioUrl);
					getit = new BufferedInputStream(url.openStream());
					// The file is opened only after the network stream, so a connection failure
					// creates no empty file.
					FileOutputStream saveit = new FileOutputStream(ringtonePath);
					bout = new BufferedOutputStream(
							saveit, 1024);
					// Copies in 1024-byte chunks until read returns -1, writing only the count
					// actually read; for example, a 2500-byte body could arrive as 1024, 1024 and
					// 452.
					byte data[] = new byte[1024];
					int readed = getit.read(data, 0, 1024);
					while (readed != -1) {
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);
					}
					// Closing bout flushes its last buffered bytes to the file before the file is
					// registered.
					bout.close();
					getit.close();
					saveit.close();
					// saved is set once the file is complete but before MediaStore registration,
					// so a failure in the steps below keeps the file and is still reported as
					// saved.
					saved = true;
					File k = new File(sddir, song);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					// Picks the audio content table that matches where the file is stored.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
							.getAbsolutePath());
					Uri newUri = ateam.this.getContentResolver()
							.insert(uri, values);
					// Makes the inserted entry the phone's default ringtone.
					RingtoneManager.setActualDefaultRingtoneUri(ateam.this,
							RingtoneManager.TYPE_RINGTONE, newUri);
				}
				catch (Exception e) {}
				finally {
					try {
						// Each close has its own try, so one failure cannot skip the other; this
						// covers paths where an exception skipped the closes above.
						if (bout != null) bout.close();
					} catch (Exception e) {
					}
					try {
						if (getit != null) getit.close();
					} catch (Exception e) {
					}
					// A partial file is deleted only when the output stream was opened and the
					// copy did not finish.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				final boolean ok = saved;
				// Posted to the UI thread because the dialog and the Toast must be touched there.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							myPD.dismiss();
							Toast.makeText(getApplicationContext(),
									ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}
				});
			}
		}.start();
	}

}//end activity
