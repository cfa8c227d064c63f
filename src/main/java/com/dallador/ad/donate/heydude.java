/*
 * Runs one TV show's screen, with the show's text, image name and addresses held in fields. The
 * listen button prepares a MediaPlayer for audioUri on a worker thread and hands it to the UI
 * thread, which releases it if the screen is destroyed, holds it while paused or starts it. The
 * download button saves audioUrl to ringtonePath once storage permission is held or granted
 * through requestPerms and onRequestPermissionsResult, then registers the file with MediaStore and
 * makes it the default ringtone. Back and watch stop the theme, finish the screen and open eighty
 * or heydudewatch.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class heydude extends Activity {

	protected static final String TAG = null;
	Uri audioUri = Uri.parse("http://media.example/heydude.mp3");
	/**
	 * The current player or null. Only UI-thread code assigns it, so the worker's player is handed
	 * over through runOnUiThread.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Matched in onRequestPermissionsResult to recognise the storage request.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	/**
	 * song must be the file name at the end of ringtonePath. saveringtone writes to
	 * ringtonePath but registers directory plus song.
	 */
	String song = ("heydude.mp3");
	/**
	 * Looked up by name as a drawable when the bio dialog opens.
	 */
	String IMGNAME = ("heydude");
	/**
	 * Same address as audioUri: this one is downloaded, that one is streamed.
	 */
	String audioUrl = ("http://media.example/heydude.mp3");
	/**
	 * Full target of the download. saveringtone creates only the ringtones directory, so this path
	 * must lie inside it.
	 */
	String ringtonePath = ("/storage/emulated/0/Download/audio/ringtones/heydude.mp3");
	/**
	 * Used as the bio dialog title and as the MediaStore title and artist.
	 */
	String artist = ("Hey Dude");

	/**
	 * HTML that Html.fromHtml renders in the bio dialog.
	 */
	String biodescription = 
			"<b>First Aired:</b>&nbsp; 1989 <br><br>" +
					"<b>Last Episode:</b> &nbsp;1991<br><br>" +
					"<b>Summary:</b>&nbsp; A group of friends work together with their boss at a dude ranch and go through many fun moments and mishaps along the way.";

	/**
	 * Stops the theme and finishes this screen before opening eighty, so this screen is not left
	 * on the back stack.
	 */
	public void onBackPressed() {

		if (mp != null) {
			mp.stop();
		}

		Intent myIntent = new Intent(this, eighty.class);
		finish();
		startActivityForResult(myIntent, 0);
	}

	/**
	 * A load still running at this point finds isDestroyed true and releases its own player.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// A held player was prepared while paused and never started, so this is its first start.
		if (held) { held = false; mp.start(); }
	}

	/**
	 * paused is set first, so a load that finishes while the screen is away is held, not started.
	 * A playing theme is stopped and is not restarted on resume.
	 */
	protected void onPause() {
		super.onPause();
		paused = true;

		if (mp != null) {
			mp.stop();

		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title and fullscreen settings go before setContentView, since the window must have them
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tvshows);

		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Any earlier player is stopped and released before a new one replaces mp, so two
				// themes never overlap.
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}

				Log.d("MP", "ONCLICK");
				final ProgressDialog myPD = ProgressDialog.show(heydude.this, "Please wait...", "Loading the media file...", true);
				// MediaPlayer.create prepares the stream synchronously, so it runs off the UI
				// thread.
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						try{
							Log.d("MP", "STARTING");
							// create returns null on failure, and the dialog is still dismissed.
							created = MediaPlayer.create(heydude.this, audioUri);
						}catch (Exception e) { }
						final MediaPlayer player = created;
						runOnUiThread(new Runnable() {
							public void run() {
								try{
									myPD.dismiss();
								}catch (Exception ignored) { }
								if (player == null) {
									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
								} else if (isDestroyed()) {
									player.release();
								} else {
									mp = player;
									// While paused, the ready player waits in mp with held set
									// until onResume starts it.
									if (paused) held = true; else mp.start();
									Log.d("MP", "STARTED");
								}

							}
						});
					}
				}.start();
			}});

		Button bio = findViewById(R.id.bio);
		bio.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				final Dialog dialog2 = new Dialog(heydude.this);
				dialog2.setContentView(R.layout.message);

				dialog2.setTitle(artist);

				TextView text = dialog2.findViewById(R.id.text);

				// Html.fromHtml turns the b, br and nbsp markup into styled text; its one-argument
				// form is deprecated, hence the suppression on onClick.
				Spanned biodesc = Html.fromHtml(biodescription);

				text.setText(biodesc);

				ImageView image = dialog2.findViewById(R.id.image);

				Context mycontext = heydude.this;
		        Resources res = mycontext.getResources();
		        // Resolves IMGNAME to a drawable id at run time; getIdentifier returns 0 when no
		        // drawable has that name.
		        int resID = res.getIdentifier(IMGNAME , "drawable", mycontext.getPackageName());

				image.setImageResource(resID);

				dialog2.show();
			}

		});

		Button download = findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Saves at once when storage access is already held; otherwise the request flow
				// ends in onRequestPermissionsResult, which calls saveringtone on a grant.
				if(hasPermissions()){
					saveringtone();
				}else{
					requestPerms();
				}

			}});

		Button watch = findViewById(R.id.watch);
		watch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Stops the theme, finishes this screen and opens heydudewatch.
				if (mp != null) {
					mp.stop();
				}

				Intent myIntent = new Intent(v.getContext(), heydudewatch.class); 
				finish();
				startActivityForResult(myIntent, 0);

			}});

		Button stop = findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// stop leaves mp set; the next listen click releases it before loading again.
				if (mp != null) {
					mp.stop();
				}

			}});

	}

	/**
	 * Returns false at the first permission not granted; with the one storage entry this is a
	 * check of write access.
	 */
	private boolean hasPermissions() {
		String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		for (String perms : PERMISSIONS) {
			if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows an explanation first; only OK goes on to the system request, whose answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestPerms(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						String[] PERMISSIONS = {
								Manifest.permission.WRITE_EXTERNAL_STORAGE};

						// Runtime requests exist from API 23; below that nothing is asked and no
						// result callback follows.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
						}

					}
				})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					// Closes the dialog without requesting anything, so no save happens.
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		builder.show();
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// allowed starts false for an empty grantResults, as on a cancelled request, so it
		// counts as denied.
		boolean allowed = grantResults.length > 0;

		switch (requestCode){

		case PERMS_REQUEST_CODE:

			// Every result must be a grant: {GRANTED, DENIED} leaves allowed false.
			for (int res : grantResults){
				allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
			}

			break;
		default:
			// Results for any other request code never start a save.
			allowed = false;
			break;
		}

		if (allowed){
			saveringtone();
		} else {

			// The toast shows only when the rationale check is true, that is after a denial where
			// the user can still be asked again.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Stops the theme, then downloads, registers and sets the ringtone on a worker thread behind a
	 * progress dialog. The UI thread then dismisses the dialog and reports the outcome from saved.
	 */
	private void saveringtone(){

		if (mp != null) {
			mp.stop();
		}

		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(heydude.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread() {
			public void run() {
				boolean saved = false;
				try{

					File sddir = new File("/storage/emulated/0/Download/audio/ringtones"); 

					// If the directory cannot be made, an error is only logged; saved stays false,
					// so the failure toast shows.
					if (sddir.exists() || sddir.mkdirs()) { 

						URL u = new URL(audioUrl);
						// Declared outside the try so that the catch can tell whether the file was
						// opened and finally can close whatever was opened.
						BufferedInputStream getit = null;
						FileOutputStream saveit = null;
						BufferedOutputStream bout = null;
						try {
						getit = new BufferedInputStream(u.openStream());

						saveit = new FileOutputStream(ringtonePath); 

						bout = new BufferedOutputStream(saveit, 1024);

						// Copies in 1024-byte chunks until read returns -1; a 2500-byte file is
						// written as 1024, 1024 and 452 bytes.
						byte[] data = new byte[1024];  
						int readed;  
						readed = getit.read(data,0,1024);  
						while(readed != -1)  
						{  
							bout.write(data,0,readed);  
							readed = getit.read(data,0,1024);  
						}  

						// bout is closed first so its buffer is flushed into saveit. finally
						// closes all three again, which the Closeable contract makes a no-op.
						bout.close(); 
						getit.close();
						saveit.close();
						} catch (Exception e) {
							// saveit is non-null only once ringtonePath has been opened for
							// writing, so just the partial file is removed. If openStream failed,
							// a file saved earlier is left in place.
							if (saveit != null) {
								new File(ringtonePath).delete();
							}
							throw e;
						} finally {
							closeQuietly(bout);
							closeQuietly(getit);
							closeQuietly(saveit);
						}
						// saved covers only the download. A later failure in the MediaStore steps
						// is swallowed by the outer catch, and the toast still reports success.
						saved = true;

						File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

						ContentValues values = new ContentValues();
						// DATA points the MediaStore row at the saved file. IS_RINGTONE is the
						// only type flag set true, so the file is listed as a ringtone.
						values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
						values.put(MediaStore.MediaColumns.TITLE, artist);
						values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
						values.put(MediaStore.Audio.Media.ARTIST, artist);
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
						values.put(MediaStore.Audio.Media.IS_ALARM, false);
						values.put(MediaStore.Audio.Media.IS_MUSIC, false);

						//Insert it into the database
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()); 
						// getContentUriForPath picks the audio table for the volume holding the
						// path. insert returns the new row's URI, which becomes the default
						// ringtone.
						Uri newUri = heydude.this.getContentResolver().insert(uri, values);

						RingtoneManager.setActualDefaultRingtoneUri(heydude.this, RingtoneManager.TYPE_RINGTONE, newUri);
					} else {
						Log.e(TAG, "Create dir in sdcard failed");
					}
				} 
				catch(Exception e){ }

				// Exceptions in the worker are swallowed, so this flag is the only signal the UI
				// thread gets.
				final boolean done = saved;
				runOnUiThread(new Runnable() {
					public void run() {
						// Wrapped so that a failure to dismiss or to show a toast, for example
						// after the screen has gone, is ignored.
						try{
							myPD.dismiss();

							if (done) {
								Toast.makeText(getApplicationContext(), "The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
							}

						}catch (Exception ignored) { }

					}
				});
			}
		}.start();

	}

	/**
	 * Closes c unless it is null and drops any IOException, so cleanup in finally cannot replace
	 * the error being rethrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) { }
		}
	}

}
