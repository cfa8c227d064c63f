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

/**
 * Screen for one show: streams its theme, shows a bio dialog, saves the theme as the default
 * ringtone and opens the matching video screen.
 */
public class martin extends Activity {

	Uri audioUri = Uri.parse("http://media.example/martin.mp3");
	String song = "martin.mp3";
	/**
	 * Must match a drawable name; getIdentifier returns 0 when no such drawable exists.
	 */
	String IMGNAME = "martin";
	String audioUrl = "http://media.example/martin.mp3";
	/**
	 * Must name the same file that saveringtone builds from the ringtones folder and song.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/martin.mp3";
	String artist = "Martin";
	String biodescription = "<b>First Aired:</b>&nbsp; 1992 <br><br><b>Last Episode:</b> &nbsp;1997<br><br><b>Summary:</b>&nbsp; Sassy sitcom centering on radio and television personality Martin Payne. Series focuses on his romantic relationship with girlfriend Gina, her best friend Pam and escapades with best friends Tommy and Cole.";

	// MediaPlayer
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;

	protected static final String TAG = null;
	/**
	 * onRequestPermissionsResult treats any other code as denied.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	@Override
	public void onBackPressed() {
		// Stop the song
		if (mp != null) {
			// Stop playback first so the theme does not keep playing on the next screen.
			mp.stop();
		}
		// Go back to the last page
		Intent intent = new Intent(this, ninetythree.class);
		martin.this.finish();
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		if (mp != null) {
			// Stops the theme whenever the screen leaves the foreground.
			mp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make the layouyt full screen without menu bars at top etc.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must come after requestWindowFeature, because asking for a window feature once content
		// is set throws.
		setContentView(R.layout.tvshows);

		// Create Play button
		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stop if sound is already playing
				if (mp != null) {
					// Stops any earlier player so repeated taps do not layer two copies of the
					// theme.
					mp.stop();
					mp.release();
					mp = null;
				}

				Log.d("MP", "ONCLICK");
				// launch dialog box
				final ProgressDialog myPD = ProgressDialog
						.show(martin.this, "Please wait...",
								"Loading the media file...", true);

				// new thread etc.
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						// Start audio
						try {
							Log.d("MP", "STARTING");
							// create prepares the stream before returning, hence the worker
							// thread. If it returns null, the user is told once the dialog
							// closes.
							created = MediaPlayer.create(martin.this, audioUri);
						} catch (Exception e) {
							// Catch any exceptions
						}
						final MediaPlayer player = created;
						// dialog box etc.
						runOnUiThread(new Runnable() {
							public void run() {
								// Close the dialog
								try {
									// Dismiss runs on the UI thread that created the dialog.
									myPD.dismiss();
								} catch (Exception e) {
									// Exception cach
								}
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

		// Create Bio Button
		Button bioButton = findViewById(R.id.bio);
		bioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(martin.this);
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);
				// Set bio text
				TextView text = dialog.findViewById(R.id.text);
				Spanned bio = Html.fromHtml(biodescription);
				text.setText(bio);
				// The image is resolved from IMGNAME at run time, so renaming the drawable is not
				// caught at compile time.
				ImageView image = dialog.findViewById(R.id.image);
				// Look up the show image by name
				image.setImageResource(getResources().getIdentifier(IMGNAME,
						"drawable", getPackageName()));
				dialog.show();
			}
		});

		// Create Download Button - the link for ringtone
		Button download = findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request permissions if needed
				if (hasPermissions()) {
					saveringtone();
				} else {
					requestPerms();
				}
			}
		});

		// Create Watch Button - opens the video
		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop the song
				if (mp != null) {
					mp.stop();
				}
				// Create the intent
				Intent myIntent = new Intent(v.getContext(), martinwatch.class);
				// Close this layout
				martin.this.finish();
				startActivityForResult(myIntent, 0);
			}
		});

		// Stop Button - stop the audio
		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop Audio
				if (mp != null) {
					mp.stop();
				}
			}
		});
	}

	/* ----------Method for request permissions ------------------ */

	private boolean hasPermissions() {
		// Returns false at the first missing permission and true only when all are granted; an
		// empty list would return false.
		boolean returnbool = false;
		String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
		// Cycle through permissions to see if they are set
		for (String perms : permissions) {
			int res = checkCallingOrSelfPermission(perms);
			if (res != PackageManager.PERMISSION_GRANTED) {
				// return failed
				returnbool = false;
				return returnbool;

			} else {
				returnbool = true;
			}

		}
		return returnbool;
	}

	// Dialog box to request permissions
	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };

						// Runtime requests exist only from API 23; below that OK does nothing.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							martin.this.requestPermissions(permissions,
									PERMS_REQUEST_CODE);
						}
					}
				})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		// Show the dialog
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Make sure it's our storage permission request
		boolean requiredpermissionsgranted = grantResults.length > 0;
		switch (requestCode) {

		case PERMS_REQUEST_CODE:
			// Any single denial makes the flag false; an empty grantResults leaves it false.
			for (int res : grantResults) {
				// All permissions must be granted
				if (requiredpermissionsgranted && res == PackageManager.PERMISSION_GRANTED) {
					requiredpermissionsgranted = true;
				} else {
					requiredpermissionsgranted = false;
				}
			}
			break;

		default:
			// Results for other request codes count as denied.
			requiredpermissionsgranted = false;
			break;
		}

		if (requiredpermissionsgranted) {
			saveringtone();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// This returns false once the user has chosen not to be asked again, so no toast
				// is shown then.
				if (shouldShowRequestPermissionRationale(
						"android.permission.WRITE_EXTERNAL_STORAGE")) {
					Toast.makeText(this, "Storage Permissions denied.",
							Toast.LENGTH_SHORT).show();

				}
			}
		}

	}

	/**
	 * Downloads the theme, registers it in MediaStore and makes it the default ringtone, on a
	 * worker thread because network reads are not allowed on the UI thread.
	 */
	private void saveringtone() {
		// Stop if sound is already playing
		if (mp != null) {
			mp.stop();
		}

		Log.d("MP", "ONCLICK");
		// launch dialog box
		final ProgressDialog myPD = ProgressDialog.show(martin.this,
				"Please wait...",
				"Saving your ringtone, go to phone settings to set it....",
				true);

		// new thread etc.
		new Thread() {
			public void run() {
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {
					// CHECK IF DIRECTORY EXITS, CREATE IF NOT
					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
					if (!sddir.exists()) {
						if (!sddir.mkdirs()) {
							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}
					// Download ringtone into folder
					getit = new BufferedInputStream(
							new URL(audioUrl).openStream());
					FileOutputStream saveit = new FileOutputStream(
							ringtonePath);
					bout = new BufferedOutputStream(saveit,
							1024);
					byte[] data = new byte[1024];
					// Writes only readed bytes because a chunk can be short, e.g. 2500 bytes
					// arrive as 1024, 1024 and 452.
					int readed = getit.read(data, 0, 1024);
					while (readed != -1) {
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);
					}

					// Closing bout first flushes its buffer into saveit before that stream closes.
					bout.close();
					getit.close();
					saveit.close();
					saved = true;

					File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,
							k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
					// Flags the entry as a ringtone only, keeping it out of the music, alarm and
					// notification lists.
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
							false);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

					// Insert it into the database
					Uri uri = MediaStore.Audio.Media
							.getContentUriForPath(k.getAbsolutePath());
					// The returned row URI is what becomes the default ringtone.
					Uri newUri = getContentResolver().insert(uri, values);

					RingtoneManager.setActualDefaultRingtoneUri(martin.this,
							RingtoneManager.TYPE_RINGTONE, newUri);
				} catch (Exception e) {
					// Catch any exceptions
				} finally {
					try { if (bout != null) bout.close(); } catch (Exception e) {}
					try { if (getit != null) getit.close(); } catch (Exception e) {}
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				final boolean ok = saved;
				// dialog box etc.
				runOnUiThread(new Runnable() {
					public void run() {
						// Close the dialog
						try {
							myPD.dismiss();
							// Inform user
							Toast.makeText(
									getApplicationContext(),
									ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							// Catch
						}
					}
				});
			}
		}.start();
	}
}
