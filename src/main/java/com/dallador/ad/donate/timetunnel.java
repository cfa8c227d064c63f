/*
 * Shows one TV theme screen: it streams the theme audio on a background thread, shows a bio
 * dialog, opens the matching video screen, and downloads the same audio to shared storage and
 * makes it the default ringtone. Playback lives in mp, which the listen handler replaces and the
 * lifecycle methods stop or release, while paused and held carry a load that finishes late across
 * a pause. Saving first checks the storage permission, asks for it through a dialog when it is
 * missing, and resumes from onRequestPermissionsResult once it is granted.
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

public class timetunnel extends Activity {

	/**
	 * Links the request made in requestPerms to the matching case in onRequestPermissionsResult;
	 * results that arrive under any other code count as a denial.
	 */
	private static final int PERMS_REQUEST_CODE = 123;
	protected static final String TAG = null;
	/**
	 * The listen button streams this address. audioUrl holds the same address and is read
	 * directly when saving.
	 */
	Uri audioUri = Uri.parse("http://media.example/timetunnel.mp3");
	String song = "timetunnel.mp3";
	String audioUrl = "http://media.example/timetunnel.mp3";
	/**
	 * Must name the same file the save writes and deletes on failure: the download directory plus
	 * song, which the MediaStore step joins again on its own.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/timetunnel.mp3";
	String artist = "The Time Tunnel";
	/**
	 * HTML markup that Html.fromHtml turns into styled text for the bio dialog.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1966 <br><br><b>Last Episode:</b> &nbsp;1967<br><br><b>Summary:</b>&nbsp; Two scientists with a secret time travel project find themselves trapped in the time stream and appearing in notable periods of history.";
	/**
	 * Null until a load succeeds, and null again after onDestroy or a new listen press, so each
	 * use checks it first except the resume path.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Stops any playing theme, then finishes this screen and opens sixtythree, so this screen does
	 * not stay on the back stack; nothing here reads the result.
	 */
	@Override
	public void onBackPressed() {
		if (mp != null) {
			mp.stop();
		}
		Intent intent = new Intent(this, sixtythree.class);
		finish();
		startActivityForResult(intent, 0);
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the held check, so a load that completes after this point starts at once
		// instead of waiting.
		paused = false;
		// held is set only where the load callback also assigns mp, so the player started here is
		// the one that finished loading during the pause.
		if (held) { held = false; mp.start(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before stopping, so a load that completes while the screen is paused is parked
		// instead of playing in the background.
		paused = true;
		if (mp != null) {
			mp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			// Frees the player's native resources; setting mp to null makes later null checks skip
			// it.
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so both window calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvshows);

		final Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Frees any earlier player, so pressing again does not play two themes at once.
				if (mp != null) {
					mp.release();
					mp = null;
				}
				Log.d("MP", "ONCLICK");
				// An indeterminate dialog that stays up until the UI callback dismisses it,
				// whether or not the load worked.
				final ProgressDialog myPD = ProgressDialog.show(timetunnel.this, "Please wait...", "Loading the media file...", true);
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						try {

							Log.d("MP", "STARTING");
							// MediaPlayer.create prepares the stream synchronously, so it runs off
							// the UI thread behind the progress dialog. Any exception here still
							// falls through to the dismiss below.
							created = MediaPlayer.create(timetunnel.this, audioUri);
						} catch (Exception e) {
						}
						// Copied into a final local because the runnable must capture it, and
						// created is assigned twice.
						final MediaPlayer player = created;
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// Dismissing can throw if the window is gone, so it is guarded
									// and the player handling below still runs.
									myPD.dismiss();
								} catch (Exception e1) {
								}
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mp = player;
									// While paused the player is only stored, and onResume starts
									// it.
									if (paused) held = true; else mp.start();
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
				Dialog dialog = new Dialog(timetunnel.this);
				dialog.setContentView(R.layout.message);
				dialog.setTitle(artist);

				TextView text = dialog.findViewById(R.id.text);
				// The same text and image are rebuilt each time the button is pressed; nothing
				// from an earlier dialog is reused.
				Spanned mydescription = Html.fromHtml(biodescription);
				text.setText(mydescription);
				ImageView image = dialog.findViewById(R.id.image);
				image.setImageResource(R.drawable.timetunnel);

				dialog.show();
			}
		});

		Button download = findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When permission is already granted the save starts now; otherwise the request
				// dialog leads to onRequestPermissionsResult, which calls saveringtone if the user
				// grants it.
				if (hasPermissions()){
				saveringtone();
				}else{
				requestPerms();
				}
			}
		});
		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops playback before this screen finishes and opens the video screen; onDestroy
				// then frees the player.
				if (mp != null) {
					mp.stop();
				}
				Intent myIntent = new Intent(v.getContext(),
						timetunnelwatch.class);
				timetunnel.this.finish();
				timetunnel.this.startActivityForResult(myIntent, 0);
				return;
			}

		});
		final Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mp != null) {
					mp.stop();
				}
			}
		});
	}

	/**
	 * True only when every listed permission is granted, because the loop breaks at the first
	 * denial. With one entry it is just that single check.
	 */
	private boolean hasPermissions(){
		boolean gotperm = false;
		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String perms: permissions){
			int res = this.checkCallingOrSelfPermission(perms);
			if (res == PackageManager.PERMISSION_GRANTED){
				gotperm = true;
			}else{
				gotperm = false;
				break;
			}
		}
		return gotperm;
	}

	/**
	 * Explains why storage access is needed and asks for it when OK is pressed. Below API 23 no
	 * runtime request is made, since permissions there are granted at install.
	 */
	private void requestPerms(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							requestPermissions(permissions, PERMS_REQUEST_CODE);
						}
					}
				});
		builder.setNegativeButton(" ", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1){
			}
		});
		builder.show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],
										   @NonNull int[] grantResults) {
		// Starts true unless grantResults is empty and is ANDed with each result, so one denial
		// blocks saving. An empty grantResults leaves it false.
		boolean gotperm = grantResults.length > 0;
		// For example, one result of PERMISSION_GRANTED gives true && true, which is true, and the
		// save starts; a single denial leaves it false.
		switch (requestCode) {
			case PERMS_REQUEST_CODE: {
				for (int res : grantResults) {
					gotperm = (gotperm && res == PackageManager.PERMISSION_GRANTED);
				}
			}
			break;
			default: {
				gotperm = false;
				break;
			}
		}

		if (gotperm) {
			// Permission is granted. Continue the action or workflow
			// in your app.
			saveringtone();
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				// The denial toast shows only when the system reports that a rationale applies;
				// otherwise the denial ends with no message.
				if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
			}
		}
	}}
	/**
	 * Stops playback, then on a worker thread downloads audioUrl to ringtonePath, adds a
	 * MediaStore row marked as a ringtone, makes it the default, and reports the outcome on the UI
	 * thread.
	 */
	private void saveringtone(){
		if (mp != null) {
			mp.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(timetunnel.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread() {
			public void run() {
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				boolean saved = false;
				try {

					File sddir = new File(
							"/storage/emulated/0/Download/audio/ringtones");
					// If mkdirs fails, the thrown exception goes to the catch, saved stays false,
					// and the failure toast shows.
					if (!sddir.exists()) {
						if (!sddir.mkdirs()) {
							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}
					getit = new BufferedInputStream(
							new java.net.URL(audioUrl)
									.openStream());
					FileOutputStream saveit = new FileOutputStream(
							ringtonePath);
					bout = new BufferedOutputStream(
							saveit, 1024);
					// Copies in chunks of up to 1024 bytes until read returns -1, writing only the
					// count read each time; for example, a 2500-byte stream read in full chunks
					// goes out as 1024, 1024 and 452 bytes.
					byte data[] = new byte[1024];

					int readed = getit.read(data, 0, 1024);
					while (readed != -1) {
						bout.write(data, 0, readed);
						readed = getit.read(data, 0, 1024);

					}
					bout.close();
					getit.close();
					saveit.close();
					// Set once the file is complete and before the MediaStore steps, so an error
					// in the insert or the ringtone call still keeps the file and shows the
					// success toast.
					saved = true;

					final File intent = new File(
							"/storage/emulated/0/Download/audio/ringtones",
							song);

					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, intent.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

					Uri uri = MediaStore.Audio.Media.getContentUriForPath(intent.getAbsolutePath());

					// The URI of the inserted row is what becomes the default ringtone below.
					Uri newUri = timetunnel.this.getContentResolver().insert(uri, values);

					RingtoneManager.setActualDefaultRingtoneUri(timetunnel.this, RingtoneManager.TYPE_RINGTONE, newUri);

				} catch (Exception e) {
				} finally {
					try {
						// Close errors are swallowed here; this block covers the paths that threw
						// before the explicit closes and cannot change saved.
						if (bout != null) bout.close();
					} catch (Exception e1) {
					}
					try {
						if (getit != null) getit.close();
					} catch (Exception e1) {
					}
					// Deletes the partial file only when the output stream was opened; a failure
					// before that point created no file here.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				final boolean ok = saved;
				// Toasts and the dismiss must run on the UI thread; ok holds the final value of
				// saved for the runnable.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							myPD.dismiss();
							Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",
									Toast.LENGTH_LONG).show();
						} catch (Exception e1) {
						}
					}
				});
			}
		}.start();
	}
}
