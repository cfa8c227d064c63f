/*
 * Runs one TV theme screen whose buttons stream the theme audio, show a biography dialog, save the
 * audio as the default ringtone, open the video screen, or stop playback. Loading and saving do
 * their blocking work on a new thread and return through runOnUiThread, which dismisses the
 * progress dialog and shows the outcome. The player field mp and the counter playToken are only
 * touched on the UI thread, so comparing a load's token with playToken tells whether that load is
 * still the current one. The paused and held flags let a player that loads during a pause start on
 * resume.
 */
package com.dallador.ad.donate;

import android.Manifest;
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

public class herecomethebrides extends Activity {
    /**
     * Tag for the Log.e calls made when saving fails.
     */
    protected static final String TAG = null;
    /**
     * Streamed by MediaPlayer.create; audioUrl carries the same address for the download.
     */
    Uri audioUri = Uri.parse("http://media.example/herecomethebrides.mp3");
    String song = "herecomethebrides.mp3";
    String IMGNAME = "herecomethebrides";
    String audioUrl = "http://media.example/herecomethebrides.mp3";
    /**
     * Where the download is written: the folder created in saveringtone followed by the song name.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/herecomethebrides.mp3"; 
    String  artist = "Here Come the Brides";
    /**
     * Styled by Html.fromHtml before it fills the biography dialog's text view.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1968 <br><br><b>Last Episode:</b> &nbsp;1970<br><br><b>Summary:</b>&nbsp; The adventures of a logging work team and the marriageable single women sent to them in post-American Civil War Seattle in the Washington Territory.";
    
    /**
     * Assigned and read on the UI thread; stays null until the first play.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Bumped on play and destroy; a loaded player whose token no longer matches is released.
     */
    int playToken = 0;

	@Override  
	public  void onBackPressed() {
	    // Stops the theme, then finishes this screen and starts sixty in its place.
	    if (mp != null) {
	    	mp.stop();
	    }
	    Intent myIntent = new Intent(herecomethebrides.this, sixty.class);
	    this.finish();
	    startActivityForResult(myIntent, 0);
	    return;      
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    paused = false;
	    // held is only set just after mp receives a loaded player, so this starts that player.
	    if (held) { held = false; mp.start(); }
	}

	protected void onPause() {
	    super.onPause();
	    // From here a load arriving on the UI thread parks its player for onResume instead of
	    // starting it; current playback stops.
	    paused = true;
	      if (mp != null) {
	    	mp.stop();
	       
			}			
        }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Bumped first so a load still running sees a mismatch and releases its player instead of
	    // storing it in a destroyed screen.
	    playToken++;
	    if (mp != null) {
	    	mp.release();
	    	mp = null;
	    }
	}
	
@Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Title removal and full screen are requested before setContentView, as window features must
    // be.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.tvshows);

    // Play button click listener
    Button listen = findViewById(R.id.listen);
    listen.setOnClickListener(new OnClickListener()
	 {
			public void onClick(View k) {	
											
			        // Frees the previous player before loading, so only one theme plays at a time.
			        if (mp != null) {
			    	mp.stop();
			    	mp.release();
			    	mp = null;
					} 
			    // Pre-increment stores the same new value in field and local: from 2 both become
			    // 3, and a second click before that load ends moves playToken to 4, so the first
			    // load's check fails.
			    final int token = ++playToken;
		           
			    Log.d("MP", "ONCLICK");
				
				// Stays up until the runnable below dismisses it, whatever the load's outcome.
				final ProgressDialog myPD = ProgressDialog.show(herecomethebrides.this, "Please wait...",	
						"Loading the media file...", true);
						
				// MediaPlayer.create prepares synchronously, so it runs off the UI thread.
				new Thread() {
					public void run() {						
						MediaPlayer player = null;
						try {
						    Log.d("MP", "STARTING");
							// create returns null when the source cannot be prepared; the
							// player is handed to the UI thread, which starts it or reports failure.
							player = MediaPlayer.create(herecomethebrides.this, audioUri);
						} catch (Exception e) {}
						// Final copy for the UI-thread runnable to capture.
						final MediaPlayer loaded = player;

						runOnUiThread(new Runnable() {
							public void run() {
							  try {	myPD.dismiss(); } catch (Exception e) {}
							  // A stale load frees its player without a toast; only the latest
							  // play reports failure or starts.
							  if (token != playToken) {
								  if (loaded != null) {
									  loaded.release();
								  }
							  } else if (loaded == null) {
								  Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
							  } else {
								  mp = loaded;
								  // A paused screen keeps the player in mp and flags held for
								  // onResume; otherwise it plays at once.
								  if (paused) held = true; else mp.start();
								  Log.d("MP", "STARTED");
							  }
							}
						});
				}
			}.start();
		     }
		});

    // Biography click listener
    Button bio = findViewById(R.id.bio);
    bio.setOnClickListener(new OnClickListener() {
    public void onClick(View k) {
			// custom dialog
			final Dialog dialog =new Dialog(herecomethebrides.this);
			dialog.setContentView(R.layout.message);
			dialog.setTitle(artist);

				TextView text =dialog.findViewById(R.id.text);
				CharSequence t = Html.fromHtml(biodescription);
				text.setText(t);
			
			ImageView image = dialog.findViewById(R.id.image);
			// getIdentifier resolves the drawable by name at run time and gives 0 when none has
			// that name.
			image.setImageResource(getResources().getIdentifier(IMGNAME , "drawable", getPackageName()));
								       
			dialog.show();
				
			}
	}); 
	
	// Download Button Listener
    Button download = findViewById(R.id.download);
    download.setOnClickListener(new OnClickListener() {

			public void onClick(View k) {
				// Check permissions and request them if not allowed
				if (hasPermissions()) {
					saveringtone();	
				} else {
					requestPerms();
				}
			}
		});
	 	
	// Watch button click listener
    Button watch = findViewById(R.id.watch);
    watch.setOnClickListener(new OnClickListener() {

			public void onClick(View k) {
				
		        // Stops the theme, finishes this screen and opens herecomethebrideswatch, whose
		        // back button starts this screen again.
		        if (mp != null) {
		        	mp.stop(); 
					}
		        					
	            Intent myIntent = new Intent(k.getContext(), herecomethebrideswatch.class);
	            herecomethebrides.this.finish();
	            startActivityForResult(myIntent, 0);
			}

		});
    
    // Stop button Listener
    Button stop = findViewById(R.id.stop);
    stop.setOnClickListener(new OnClickListener() {

		public void onClick(View k) {
			    // Stopping leaves mp set; the next play releases it before loading anew.
			    if (mp != null) {
		        	mp.stop(); 
					}			 
		}
	});

} 
    // check/request permissions
	private static final int PERMS_REQUEST_CODE = 123;

	/**
	 * False at the first permission not granted, true once all pass; the array holds only the
	 * storage write permission.
	 */
	private boolean hasPermissions() {
		int res = 0;
		//string array of permissions,
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		for (String perms : permissions){
			res = checkCallingOrSelfPermission(perms);
			if (!(res == PackageManager.PERMISSION_GRANTED)){
				return false;
			}
		}
		return true;
	}

	/**
	 * The OK button requests the permission only on API 23 (M) or later, where runtime permissions
	 * exist.
	 */
	private void requestPerms(){

		AlertDialog.Builder builder1 = new AlertDialog.Builder(herecomethebrides.this);
		builder1.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.");
		builder1.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.M)
					public void onClick(DialogInterface dialog, int id) {
						String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							requestPermissions(permissions, PERMS_REQUEST_CODE);
						}
					}
				});

		// Blank label and empty handler: this button just closes the dialog.
		builder1.setNegativeButton(
				" ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		builder1.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults means the request was interrupted and counts as a denial.
		boolean allowed = grantResults.length > 0;

		switch (requestCode){
			case PERMS_REQUEST_CODE:

				// One non-granted result turns allowed false for good; [granted, denied] ends
				// false.
				for (int res : grantResults){
					// if user granted all permissions.
					allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
				}

				break;
			default:
				// unknown request code
				allowed = false;
				break;
		}

		if (allowed){
			//user granted all permissions we can perform our task.
			saveringtone();
		}
		else{
			// The toast appears only while the system would still show a rationale; a permanent
			// refusal, or API below 23, passes silently.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// permission denied, but it may still be asked for again
				Toast toast = Toast.makeText(herecomethebrides.this, "Storage Permissions denied.", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Stops playback, shows a progress dialog, and moves network and file I/O to a new thread,
	 * since neither may run on the UI thread.
	 */
	private void saveringtone() {
		if (mp != null) {
			mp.stop();
		}

		Log.d("MP", "ONCLICK");

		final ProgressDialog myPD = ProgressDialog.show(herecomethebrides.this, "Please wait...",
				"Saving your ringtone, go to phone settings to set it....", true);

		new Thread() {
			public void run() {
				// Declared outside the try so the catch can tell whether the output file was ever
				// opened.
				FileOutputStream w = null;
				boolean saved = false;
				try {
					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

					//if directory doesn't exist, create it
					if (!sddir.exists()) {
						// mkdirs also creates missing parent folders; failure aborts the save
						// here.
						boolean res = sddir.mkdirs();
						if(!res) {
							Log.e(TAG,"Create dir in sdcard failed");
							// Sends a folder failure through the same catch as other errors, so
							// the user still sees the failure toast.
							throw new IOException("Create dir in sdcard failed");
						}
					}

					// A connection failure jumps to the catch with w still null, so no file is
					// deleted.
					BufferedInputStream b =
							new BufferedInputStream(new URL(audioUrl).openStream());
					try {
						w= new FileOutputStream(ringtonePath);
						// Closing bout in the finally flushes the last buffered bytes before the
						// file stream closes, on success or failure.
						BufferedOutputStream bout=new BufferedOutputStream(w,1024);
						try {
							byte []data=new byte[1024];
							// Reads up to 1024 bytes at a time until -1 marks the end; a final
							// read of 300 bytes writes just 300.
							int x = b.read(data,0,1024);
							while(x!=-1){
								bout.write(data,0,x);
								x = b.read(data,0,1024);
							}
						} finally {
							bout.close();
							w.close();
						}
					} finally {
						b.close();
					}
					// Set once the file is complete, so a later MediaStore failure still ends in
					// the success toast.
					saved = true;

					// Same file as ringtonePath, rebuilt from the folder and song.
					File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

					// Flags the entry as a ringtone only, using the artist for title and artist.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					// The row URI from insert is what becomes the default ringtone.
					Uri newUri = getContentResolver().insert(uri, values);

					RingtoneManager.setActualDefaultRingtoneUri(herecomethebrides.this, RingtoneManager.TYPE_RINGTONE, newUri);
				} catch (Exception e) {
					Log.e(TAG, "Saving the ringtone failed", e);
					// Deletes the file only if it was opened and the copy never finished; once
					// saved is true, the finished file stays.
					if (!saved && w != null) {
						new File(ringtonePath).delete();
					}
				}
				final boolean ok = saved;

				// On the UI thread the dialog closes and ok chooses the toast message.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							myPD.dismiss();
							Toast toast =  Toast.makeText(getApplicationContext(),
									ok ? "The ringtone has been saved, please select it in your phones settings."
											: "The ringtone could not be saved.",
									Toast.LENGTH_LONG);
							toast.show();
						}  catch (Exception e) {};
					}
				});
			}
		}.start();
	}
}
