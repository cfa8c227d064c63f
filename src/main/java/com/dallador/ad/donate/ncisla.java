/*
 * Shows one title's screen, with buttons to stream its theme audio, read an HTML bio with a
 * picture, save the theme as the device ringtone, open the matching video screen, or stop
 * playback. A tap on listen loads a MediaPlayer on a worker thread and hands it to the UI thread.
 * There it becomes the shared mediaPlayer field, which the stop, watch, back and lifecycle methods
 * stop or release. The paused and held flags tie that async load to the lifecycle: onPause sets
 * paused, a load that finishes then sets held, and onResume starts the held player. Saving checks
 * the storage permission, may go through requestPerms and onRequestPermissionsResult, and ends in
 * saveringtone, which downloads, writes and registers the file off the UI thread.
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

@SuppressWarnings("all")

public class ncisla extends Activity {
	/**
	 * audioUri and audioUrl name the same file; listen streams from the Uri while saveringtone
	 * downloads from the String.
	 */
	Uri audioUri = Uri.parse("http://media.example/ncisla.mp3");
	String songFileName = "ncisla.mp3";
	String imageName = "ncisla";
	String audioUrl = "http://media.example/ncisla.mp3";
	/**
	 * Must equal the folder made in saveringtone plus songFileName, because the bytes are written
	 * to outputPath but the MediaStore row is built from that folder and songFileName.
	 */
	String outputPath = "/storage/emulated/0/Download/audio/ringtones/ncisla.mp3";
	String artist = "NCIS: Los Angeles";
	/**
	 * Rendered through Html.fromHtml, so tags such as b and br become styling and entities such as
	 * &nbsp; become characters.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 2009 <br><br><b>Last Episode:</b> &nbsp;Still running<br><br><b>Summary:</b>&nbsp; The Naval Criminal Investigation Service's Office of Special Projects takes on the undercover work and the hard to crack cases in LA. Key agents are G. Callen and Sam Hanna, streets kids risen through the ranks.";
	/**
	 * Assigned only on the UI thread; it is null until a load succeeds and null again after
	 * onDestroy.
	 */
	MediaPlayer mediaPlayer = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;

	protected static final String TAG = null;

	/**
	 * Stops playback so the audio does not outlive the screen, then finishes and opens
	 * twothouthree in its place.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}

		Intent myIntent = null;
		myIntent = new Intent(ncisla.this, twothouthree.class);
		finish();
		startActivityForResult(myIntent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// held is set only right after mediaPlayer was assigned, so mediaPlayer is non-null
		// whenever held is true.
		if (held) { held = false; mediaPlayer.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// paused is set before the player is stopped, so a load that completes from here on is
		// held rather than started.
		paused = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field after release keeps later button handlers from calling into a
			// released player.
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvshows);

		final Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A previous player is released before each new load, so repeated taps do not keep
				// several native players alive.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

				Log.d("MP", "ONCLICK");
				final ProgressDialog progressDialog = ProgressDialog.show(
						ncisla.this, "Please wait...",
						"Loading the media file...", true);
				// MediaPlayer.create prepares the stream synchronously and can block on the
				// network, so it runs here rather than on the UI thread; a null return and a
				// thrown exception both leave player null.
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						try {
							Log.d("MP", "STARTING");
							created = MediaPlayer.create(ncisla.this,
									audioUri);
						} catch (Exception e) {
						}
						final MediaPlayer player = created;

						// The dialog is dismissed on the UI thread whether or not the load
						// succeeded.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									progressDialog.dismiss();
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

		final Button bio = findViewById(R.id.bio);
		bio.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final Dialog dialog = new Dialog(ncisla.this);
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);

				TextView text = dialog.findViewById(R.id.text);
				Spanned styledText = Html.fromHtml(biodescription);
				text.setText(styledText);

				ImageView image = dialog.findViewById(R.id.image);
				// getIdentifier looks up the drawable by imageName at run time and returns 0 when
				// no drawable has that name.
				int resID = getResources().getIdentifier(imageName,
						"drawable", getPackageName());
				image.setImageResource(resID);

				dialog.show();

			}

		});

		final Button download = findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// With the permission already granted the save starts at once; otherwise the
				// request path ends in onRequestPermissionsResult, which calls saveringtone on a
				// grant.
				if (hasPermissions()) {
					saveringtone();
				} else {
					requestPerms();
				}
			}
		});

		final Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				Intent myIntent = new Intent(v.getContext(), ncislawatch.class);
				finish();
				startActivityForResult(myIntent, 0);
			}
		});

		final Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only stops; the player stays in the field until the next listen tap or onDestroy
				// releases it.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}

			}
		});

	}

	/**
	 * Returns true only when every listed permission is granted; the loop breaks at the first
	 * denial, so with the single entry here the result is that permission's state.
	 */
	private boolean hasPermissions() {
		boolean result = false;
		String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
		for (String perm : perms) {
			final int res = checkCallingOrSelfPermission(perm);
			if (res == PackageManager.PERMISSION_GRANTED) {
				result = true;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Explains the need first; the OK button asks for the permission only on API 23 and up, so on
	 * older versions pressing it does nothing.
	 */
	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ncisla.this);
		builder.setMessage(
				"In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									requestPermissions(perms, PERMS_REQUEST_CODE);
								}
							}
						})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});

		builder.show();
	}

	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to requestPerms.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults counts as a denial; otherwise the loop ANDs every entry, so
		// [GRANTED] gives true and [GRANTED, DENIED] gives false.
		boolean allowed = grantResults.length > 0;
		switch (requestCode) {
		case PERMS_REQUEST_CODE:
			for (int res : grantResults) {
				allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
			}
			break;
		default:
			// Answers to any other request code never trigger a save.
			allowed = false;
		}
		if (allowed) {
			saveringtone();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The toast appears only when the framework reports that a rationale should be
				// shown; in every other case a denial passes silently.
				if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
					Toast.makeText(this, "Storage Permissions denied.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void saveringtone() {

		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}

		Log.d("MP", "ONCLICK");
		final ProgressDialog progressDialog = ProgressDialog.show(ncisla.this,
				"Please wait...",
				"Saving your ringtone, go to phone settings to set it....",
				true);
		// The download and file writes run on this worker thread; only the dismiss and the toast
		// go back to the UI thread.
		new Thread() {
			public void run() {
				BufferedInputStream in = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {

					final String path = "/storage/emulated/0/Download/audio/ringtones";
					File sddir = new File(path);
					// A missing folder is created, and a failure throws so the catch leaves saved
					// false.
					if ((!sddir.exists()) && (!sddir.mkdirs())) {
						Log.e(TAG, "Create dir in sdcard failed");
						throw new IOException("Create dir in sdcard failed");
					}

					int BUFFER_SIZE = 1024;
					in = new BufferedInputStream(
							new URL(audioUrl).openStream());
					FileOutputStream fos = new FileOutputStream(outputPath);
					bout = new BufferedOutputStream(fos,
							BUFFER_SIZE);
					byte[] data = new byte[BUFFER_SIZE];
					int x = 0;
					// read returns up to 1024 bytes, or -1 at the end, and only the count read is
					// written, so a 2,500-byte file goes through as 1024, 1024 and 452.
					while ((x = in.read(data, 0, BUFFER_SIZE)) != -1) {
						bout.write(data, 0, x);
					}
					// Closing bout flushes its buffer into fos and closes it as well, so the later
					// closes act on streams that are already closed.
					bout.close();
					in.close();
					fos.close();
					// saved turns true once the file is complete, so a failure in the MediaStore
					// insert or the ringtone call below is caught and still reported as saved.
					saved = true;

					File k = new File(
							"/storage/emulated/0/Download/audio/ringtones",
							songFileName);

					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,
							k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					// Insert it into the database
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
							.getAbsolutePath());
					Uri newUri = getContentResolver().insert(uri, values);
					// Makes the newly inserted row the device's default ringtone.
					RingtoneManager.setActualDefaultRingtoneUri(ncisla.this,
							RingtoneManager.TYPE_RINGTONE, newUri);

				} catch (Exception e) {
				} finally {
					try {
						if (bout != null) bout.close();
					} catch (Exception e) {
					}
					try {
						if (in != null) in.close();
					} catch (Exception e) {
					}
					// The partial file is deleted only when the copy failed after bout was
					// assigned; a failure before that leaves the file alone.
					if (!saved && bout != null) new File(outputPath).delete();
				}
				// Copied into a final local so the UI runnable can read it.
				final boolean ok = saved;

				runOnUiThread(new Runnable() {
					public void run() {
						// Any exception from dismiss or from the toast is swallowed.
						try {
							progressDialog.dismiss();

							Toast.makeText(
									getApplicationContext(),
									ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
									Toast.LENGTH_LONG).show();

						} catch (Exception e) {
						}

					}
				});
			}
		}.start();
	}
}
