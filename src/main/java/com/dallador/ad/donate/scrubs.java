/*
 * Builds the screen for one show with five buttons: stream the theme audio, show a bio dialog,
 * save the audio as the default ringtone, open the video screen, and stop playback. A tap on
 * listen creates the MediaPlayer on a worker thread; the UI thread then stores it and either
 * starts it or, while paused, holds it until onResume. Saving checks the storage permission, with
 * an explanation and a system prompt if needed, then downloads on a worker thread and inserts a
 * ringtone row in MediaStore. The file name, title and addresses are written as literals where
 * they are used.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class scrubs extends Activity   {
	protected static final String TAG = null;
	/**
	 * Null when no player exists; assigned only on the UI thread, and released in onDestroy and
	 * before each new load.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Used for streaming playback only; the download opens its own copy of this address.
	 */
	Uri audioUri = Uri.parse("http://media.example/Scrubs.mp3");

	/**
	 * Replaces the default back action: playback stops, this screen finishes and a new
	 * twothouthree screen is started.
	 */
	public void onBackPressed() {
		if (mp != null) {
			mp.stop();
		}
		Intent intent = new Intent(this, twothouthree.class);
		finish();
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// held is only ever set together with a non-null mp, so this start has a player to act on.
		if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marking paused before stopping means a load that completes during the pause sets held
		// instead of playing in the background.
		paused = true;
		if (mp != null) {
			mp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			// Release before super, then null, so no later check touches a freed player.
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView for the no-title request to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows);

		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() {
			@SuppressLint("UseValueOf")
			public void onClick(View v) {
				if (mp != null) {
					// Releasing the previous player keeps repeated listen taps from stacking
					// players.
					mp.release();
					mp = null;
				}
				Log.d("MP", "ONCLICK");
				final ProgressDialog myPD = ProgressDialog.show(scrubs.this,
						"Please wait...", "Loading the media file...", true);
				// MediaPlayer.create prepares synchronously and can block on a network Uri, so it
				// runs off the UI thread. If create returns null, a toast follows the dismiss.
				new Thread() {
					@Override
					public void run() {
						MediaPlayer created = null;
						try {
							Log.d("MP", "STARTING");
							// A failed create gives null or throws; either way created stays null,
							// and the toast branch runs.
							created = MediaPlayer.create(scrubs.this, audioUri);
						} catch (Exception e) {
						}
						final MediaPlayer player = created;
						// All player fields are kept on the UI thread, so the result is passed
						// back here rather than being assigned on the worker thread.
						scrubs.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									myPD.dismiss();
								} catch (Exception e1) {
								}
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mp = player;
									// Example: the load finishes while another app is in front, so
									// held becomes true and onResume starts the player on return.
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
			public void onClick(View v) {
				final Dialog dialog = new Dialog(scrubs.this);
				// Include message.xml layout
				dialog.setContentView(R.layout.message);
				// Set dialog title
				dialog.setTitle("Scrubs");
				// set values for custom dialog components - text and image
				TextView text = dialog.findViewById(R.id.text);

				Spanned normal = Html
						.fromHtml("<b>First Aired:</b>&nbsp; 2001 <br><br>"
								+ "<b>Last Episode:</b>" + " &nbsp;2010<br><br><b>Summary:</b>&nbsp; " +
				"In the unreal world of Sacred Heart Hospital, intern John \"J.D\" Dorian learns the ways of medicine, friendship and life.");
				text.setText(normal);

				ImageView image = dialog.findViewById(R.id.image);
				// Unlike the name lookup in scoobydoo, this id is checked at compile time.
				image.setImageResource(R.drawable.scrubs);

				dialog.show();
			}
		});

		Button download = findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without the permission the save waits for the grant result and then runs from
				// onRequestPermissionsResult.
				if (hasPermissions()) {
					saveringtone();
				} else {
					requestPerms();
				}
			}
		});

		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sound is stopped before the screen is replaced.
				if (mp != null) {
					mp.stop();
				}
				Intent myIntent = new Intent(v.getContext(), scrubswatch.class);
				// This screen is finished, so the watch screen's back key starts a new scrubs
				// instead of returning to this one.
				finish();
				startActivityForResult(myIntent, 0);
			}
		});

		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (mp != null) {
					// Stops without releasing; the next listen tap releases this player and loads
					// a new one.
					mp.stop();
				}
			}
		});

	}

	// Check if user has granted app permissions
	private boolean hasPermissions() {
		// True only when every listed permission is granted; one ungranted entry makes it false.
		boolean permissionsGranted = false;

		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		permissionsGranted = true;
		for (String perm : perms) {
			if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				permissionsGranted = false;
			}
		}
		return permissionsGranted;
	}

	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The explanation dialog comes first; OK triggers the system request, and the blank
		// negative button only dismisses the dialog.
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your " +
				"devices storage. Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.M)
							public void onClick(DialogInterface dialog, int id) {


								String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

								int currentAPIVersion = Build.VERSION.SDK_INT;

								if (currentAPIVersion >= Build.VERSION_CODES.M) {
									// Below API 23 no request is made, so no result callback
									// follows.
									requestPermissions(perms, PERMS_REQUEST_CODE);
								}
							}
						}).setNegativeButton(" ", new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.M)
							public void onClick(DialogInterface dialog, int id) {
							}

						});


		builder.show();
	}

	/**
	 * Only PERMS_REQUEST_CODE counts, and every entry of grantResults must be granted; an empty
	 * grantResults makes allowed false.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Worked cases: [GRANTED] gives true, [DENIED] gives false, and an empty array stays
		// false.
		boolean allowed = grantResults.length > 0;

		switch (requestCode) {
			case PERMS_REQUEST_CODE:

				for (int res : grantResults) {
					// if user granted all permissions.
					allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
				}

				break;
			default:
				// unknown request code.
				allowed = false;
				break;
		}

		if (allowed) {
			saveringtone();
			//user granted all permissions we can perform our task.
		} else {
			// we will give warning to user that they haven't granted permissions.
			int currentAPIVersion = Build.VERSION.SDK_INT;

			if (currentAPIVersion >= Build.VERSION_CODES.M) {
				// True after an ordinary denial; after the user chose not to be asked again it is
				// false and nothing is shown.
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * The code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	private void saveringtone() {
		if (mp != null) {
			// Stops playback before the download starts.
			mp.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(scrubs.this, "Please wait...",
				"Saving your ringtone, go to phone settings to set it....", true);
		new Thread() {
			public void run() {
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {

					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

					// have the object build the directory structure, if needed.
					if (!sddir.exists()) {
						// If the folder can't be made, the IOException lands in the catch, so
						// saved stays false.
						if (!sddir.mkdirs()) {

							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}

					// Same address as audioUri; playback uses that Uri and the download this
					// literal, so change both together.
					getit = new BufferedInputStream(
							new URL("http://media.example/Scrubs.mp3")
									.openStream());

					// This literal, the delete in finally and the MediaStore path below must all
					// name the same file.
					FileOutputStream saveit = new FileOutputStream(
							"/storage/emulated/0/Download/audio/ringtones/Scrubs.mp3");

					bout = new BufferedOutputStream(saveit,
							1024);

					byte data[] = new byte[1024]; // read stream

					int readed = 0;

					readed = getit.read(data, 0, 1024);

					// Each pass writes exactly the readed bytes. Example: 3000 bytes arrive as
					// 1024, 1024, 952, then -1 ends the loop.
					while (readed != -1) {
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);
					}
					// Closing the buffered stream flushes its last bytes, so the file is whole
					// before saved is set.
					bout.close();
					getit.close();
					saveit.close();
					// Set once the file is fully written; errors in the MediaStore steps below are
					// caught, but the file stays and the success toast still shows.
					saved = true;

					File k = new File(
							"/storage/emulated/0/Download/audio/ringtones", "Scrubs.mp3");

					// Marks the file as a ringtone and not as a notification, alarm or music.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, "Scrubs");
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, "Scrubs");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					// Chooses the internal or external audio content table from the file's path.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
							.getAbsolutePath());
					Uri newUri = getContentResolver().insert(uri, values);

					RingtoneManager.setActualDefaultRingtoneUri(scrubs.this,
							RingtoneManager.TYPE_RINGTONE, newUri);

				} catch (Exception e) {
				} finally {
					try {
						if (bout != null) bout.close();
					} catch (Exception e) {
					}
					try {
						if (getit != null) getit.close();
					} catch (Exception e) {
					}
					// The partial file is removed only if the output stream was opened and the
					// copy did not finish.
					if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/Scrubs.mp3").delete();
				}
				// A final copy that the UI Runnable can capture.
				final boolean ok = saved;
				scrubs.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// If the screen is gone, dismiss throws and the catch skips the toast.
							myPD.dismiss();
							Toast.makeText(
									getApplicationContext(),
									ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
									Toast.LENGTH_LONG).show();
						} catch (Exception e1) {
						}
					}
				});
			}
		}.start();

	}

}
