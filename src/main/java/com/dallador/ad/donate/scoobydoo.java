/*
 * Builds one show's screen with five buttons: play the theme audio from a network address, show a
 * short bio dialog, save the audio as the default ringtone, open a video screen, and stop
 * playback. The listen path creates the MediaPlayer on a worker thread and hands it back to the UI
 * thread. There, the paused and held flags decide whether it starts now or in onResume. The save
 * path first checks the storage permission, asking for it if needed, then copies the file on a
 * worker thread and inserts a MediaStore row marked as a ringtone. The back key and the watch
 * button both finish this screen and start another.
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

public class scoobydoo extends Activity {
	protected static final String TAG = null;
	/**
	 * Only the listen path streams from this Uri, through MediaPlayer.create.
	 */
	Uri audioUri = Uri.parse("http://media.example/scoobydoo.mp3");
	/**
	 * The file name joined to the ringtone folder to build the path stored in the MediaStore row;
	 * it must match the last segment of ringtonePath, which is where the bytes are actually
	 * written.
	 */
	String song = "scoobydoo.mp3";
	/**
	 * Looked up by name among this package's drawable resources at runtime, so renaming the
	 * drawable breaks the bio image with no compile error.
	 */
	String IMGNAME = "scoobydoo";
	/**
	 * Same address as audioUri; playback uses the Uri and the download this string, so change both
	 * together.
	 */
	String audioUrl = "http://media.example/scoobydoo.mp3";
	/**
	 * The download writes here, and the finally block deletes this same file after a failed copy.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/scoobydoo.mp3";
	String artist = "Scooby Doo, Where are you?";
	/**
	 * Parsed with Html.fromHtml, so the bold, line-break and non-breaking-space markup is rendered
	 * in the bio dialog rather than shown as text.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1969 <br><br>"
			+ "<b>Last Episode:</b>" + " &nbsp;1970<br><br><b>Summary:</b>&nbsp; " +
			"A group of teenage friends and their Great Dane (Scooby-Doo) travel in a bright green van " +
			"solving strange and hilarious mysteries, while returning from or going to a regular teenage function."
			;		
	/**
	 * Null until a load succeeds; assigned only on the UI thread, and released and nulled in
	 * onDestroy and on the next listen tap.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;

	/**
	 * Overrides the default back action without calling super: it stops sound, finishes this
	 * screen and starts a new sixty screen instead of returning to whatever was below.
	 */
	public void onBackPressed() {
		if (mp != null) {
			mp.stop();
		}
		Intent intent = new Intent(this, sixty.class);
		finish();
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// held is set only in the branch that has just assigned mp, so mp is non-null when this
		// runs.
		if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before the stop, so a player that arrives from the loading thread during the pause
		// is held instead of started.
		paused = true;
		if (mp != null) {
			mp.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mp != null) {
			// Releasing frees the native player; nulling it makes every later mp != null check
			// skip the dead instance.
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows); 

		Button listen = findViewById(R.id.listen);		
		listen.setOnClickListener(new OnClickListener() {
			@SuppressLint("UseValueOf")
			public void onClick(View v) {
				// An earlier player is released before loading a new one, so repeated taps never
				// leave two players sounding.
				if (mp != null) {
					mp.release();
					mp = null;
				}
				Log.d("MP", "ONCLICK");
				final ProgressDialog myPD = ProgressDialog.show(scoobydoo.this,
						"Please wait...", "Loading the media file...", true);
				// MediaPlayer.create prepares synchronously and can block on a network Uri, so it
				// runs off the UI thread. If create returns null, the user is told after the
				// dismiss.
				new Thread() {
					@Override
					public void run() {
						MediaPlayer created = null;
						try {
							Log.d("MP", "STARTING");
							// Failure shows up either as a null return or as an exception; both
							// leave created null, which later picks the toast branch.
							created = MediaPlayer.create(scoobydoo.this, audioUri);
						} catch (Exception e) {
						}
						final MediaPlayer player = created;
						// mp, paused and held are read and written only on the UI thread, which is
						// why this hand-off is needed and why no locking is used.
						scoobydoo.this.runOnUiThread(new Runnable() {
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
									// Example: tap listen, then switch apps before loading ends.
									// onPause sets paused, the player arrives and held becomes
									// true, and onResume later starts it.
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
				final Dialog dialog = new Dialog(scoobydoo.this);
				// Include message.xml layout
				dialog.setContentView(R.layout.message);
				// Set dialog title
				dialog.setTitle(artist);
				// set values for custom dialog components - text and image
				TextView text = dialog.findViewById(R.id.text);

				Spanned normal = Html.fromHtml(biodescription);

				text.setText(normal);

				ImageView image = dialog.findViewById(R.id.image);
				// getIdentifier returns the resource id for IMGNAME in the drawable type of this
				// package.
				image.setImageResource(getResources().getIdentifier(
						IMGNAME, "drawable",
						getPackageName()));
				dialog.show();
			}
		});

		Button download = findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With the permission already granted the save starts at once; otherwise the save
				// begins only from onRequestPermissionsResult.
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
				// Sound is stopped before leaving, since finish alone does not stop the player
				// until onPause and onDestroy run.
				if (mp != null) {
					mp.stop();
				}
				Intent myIntent = new Intent(v.getContext(), scoobydoowatch.class);
				// Finishing first keeps this screen out of the back stack; the watch screen's back
				// key starts a fresh scoobydoo.
				finish();
				startActivityForResult(myIntent, 0);
			}
		});

		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (mp != null) {
					// stop leaves the player stopped but not released; a later listen tap releases
					// it and builds a new one.
					mp.stop();
				}
			}
		});

	}

	// Check if user has granted app permissions
	private boolean hasPermissions() {
		// Starts from true and any single ungranted entry turns it false; with the one permission
		// here, the result is simply that permission's state.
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
		// Shows an explanation first; only OK leads to the system prompt, and the blank-labelled
		// negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your " +
				"devices storage. Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.M)
							public void onClick(DialogInterface dialog, int id) {


								String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

								int currentAPIVersion = Build.VERSION.SDK_INT;

								if (currentAPIVersion >= Build.VERSION_CODES.M) {
									// Runtime requests exist only from API 23, so on older
									// versions nothing is asked here and the result callback is
									// never reached.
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
	 * grantResults counts as denied.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Worked cases: [GRANTED] gives true, [] gives false, and [GRANTED, DENIED] gives false.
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
				// The framework returns true here after an ordinary denial; after a permanent
				// denial it returns false, so no toast is shown.
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Ties the request made in requestPerms to the result handled in onRequestPermissionsResult.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	private void saveringtone() {
		if (mp != null) {
			// Playback is stopped so the player and the download do not both pull from the network
			// at once.
			mp.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(scoobydoo.this, "Please wait...",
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
						// A folder that cannot be created throws into the catch, leaving saved
						// false and showing the failure toast.
						if (!sddir.mkdirs()) {

							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}

					// openStream does blocking network I/O, which is why the whole save runs on
					// this worker thread.
					getit = new BufferedInputStream(
							new URL(audioUrl).openStream());

					FileOutputStream saveit = new FileOutputStream(ringtonePath);

					bout = new BufferedOutputStream(saveit,
							1024);

					byte data[] = new byte[1024]; // read stream

					int readed = 0;

					readed = getit.read(data, 0, 1024);

					// read may return fewer than 1024 bytes, so only readed bytes are written.
					// Example: a 2500-byte file reads 1024, 1024, 452, then -1.
					while (readed != -1) {
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);
					}
					// Closing flushes the buffered output, so the file is complete before saved
					// becomes true.
					bout.close();
					getit.close();
					saveit.close();
					// saved marks only the finished copy; a later failure in the MediaStore or
					// ringtone step is caught, but the file is kept and the success toast still
					// shows.
					saved = true;

					File k = new File(
							"/storage/emulated/0/Download/audio/ringtones", song);

					// The row flags the file as a ringtone only, not as a notification, alarm or
					// music track.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					// The path decides which audio content table, internal or external, receives
					// the row.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
							.getAbsolutePath());
					Uri newUri = getContentResolver().insert(uri, values);

					RingtoneManager.setActualDefaultRingtoneUri(scoobydoo.this,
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
					// A non-null bout means the output file was opened, so an incomplete copy is
					// deleted rather than left behind.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				// Copied to a final local so the UI Runnable can read it.
				final boolean ok = saved;
				scoobydoo.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Dismiss runs inside the try, so if the screen is gone by now, the
							// exception is swallowed and no toast appears.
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
