/*
 * Runs one show's screen, with buttons that stream its theme, stop it, show a bio, open the video
 * screen and save the theme as the default ringtone. Streaming builds a MediaPlayer on a worker
 * thread behind a progress dialog. That worker, onResume and onDestroy hand mp and the held flag
 * over under the activity's lock, so a player that arrives while paused waits for resume. Saving
 * checks the storage permission, and asks through a dialog and the system prompt when it is
 * missing. onRequestPermissionsResult then continues the save, and saveringtone downloads and
 * registers the file on another worker.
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

public class batmasterson extends Activity {

	/**
	 * The stream played by the listen button. audioUrl holds the same address for the
	 * ringtone download, so change both together.
	 */
	Uri audioUri = Uri.parse("http://media.example/batmasterson.mp3");
	/**
	 * Must equal the file name at the end of ringtonePath. The media store entry is built from
	 * the ringtone directory plus this name.
	 */
	String song = "batmasterson.mp3";
	/**
	 * Drawable name looked up at run time by the bio dialog; if no drawable has this name,
	 * getIdentifier yields 0.
	 */
	String IMGNAME = "batmasterson";
	/**
	 * Source read with URL.openStream by saveringtone.
	 */
	String audioUrl = "http://media.example/batmasterson.mp3";
	/**
	 * Target of the download. Its directory must be the one saveringtone creates, and its file
	 * name must match song, or the media store entry names a different file.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/batmasterson.mp3";
	/**
	 * Bio dialog title, and both title and artist of the media store entry.
	 */
	String artist = "Bat Masterson";
	/**
	 * HTML rendered by Html.fromHtml, so its bold and break tags become styled text and line
	 * breaks.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1958 <br><br><b>Last Episode:</b> &nbsp;1961<br><br><b>Summary:</b>&nbsp; Dressed-up dandy (derby and cane), gambler and lawman roams the West charming women and defending the unjustly accused. His primary weapon was his wit (and cane) rather than his gun.";
	/**
	 * Null when no player exists; assigned by the listen worker and released by onDestroy, both
	 * inside blocks synchronized on this activity.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	
	/**
	 * Stops the theme, then finishes this screen before starting the list screen, so this one is
	 * not left on the back stack.
	 */
	@Override
	public void onBackPressed() {
		if (mp != null) {
		mp.stop();
		};
		Intent myIntent = new Intent(batmasterson.this, fifties.class);
		finish();
		startActivityForResult(myIntent, 0);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // held is cleared before start under the worker's lock, so a player delivered during a
        // pause is started here once.
        synchronized (this) {
            paused = false;
            if (held) { held = false; mp.start(); }
        }
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Once paused is true, a worker that finishes later stores its player and sets held
        // instead of starting it.
        synchronized (this) { paused = true; }
        if (mp != null) {
			mp.stop();
			};
    }

    @Override
    protected void onDestroy() {
        // Under the lock, the worker cannot store a new player in mp between this null check and
        // the release.
        synchronized (this) {
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }
        super.onDestroy();
    }
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or requestWindowFeature throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        
            Button listen = this.findViewById(R.id.listen);
            listen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    				// Same lock as the worker, onResume and onDestroy, so mp cannot be swapped
    				// during this release; each tap restarts the stream from scratch.
    				synchronized (batmasterson.this) {
    				if (mp != null) {
    					mp.stop();
    					mp.release();
    					mp = null;
    					};
    				}
    					Log.d("MP","ONCLICK");
    					final ProgressDialog myPD = ProgressDialog.show(batmasterson.this, "Please wait...", "Loading the media file...", true);
    					new Thread() {
    					    public void run() {
    					        boolean ok = false;
    					        try{
    					            Log.d("MP","STARTING");
    					            // create prepares the network stream synchronously, which is
    					            // why this runs off the UI thread. It returns null on failure,
    					            // and the resulting exception lands in the catch below.
    					            MediaPlayer player = MediaPlayer.create(batmasterson.this, audioUri);
    					            // If the screen was destroyed while preparing, the player is
    					            // released instead of started.
    					            synchronized (batmasterson.this) {
    					                if (isDestroyed()) {
    					                    player.release();
    					                } else {
    					                    mp = player;
    					                    // While paused, held is set only for a non-null
    					                    // player, so onResume has something to start.
    					                    if (paused) held = mp != null; else mp.start();
    					                }
    					            }
    					            // Reached only without an exception, including when the
    					            // destroyed branch released the player.
    					            ok = true;
    					            Log.d("MP","STARTED");
    					        }catch (Exception e) {
    					            Log.e("MP", "Could not play the stream", e);
    					        }
    					        final boolean played = ok;
    					        // Dismissing and toasting must run on the UI thread; errors from
    					        // either are ignored.
    					        runOnUiThread(new Runnable() {
    					            public void run() {
    					            	try {
    					            		myPD.dismiss();
    					            		if (!played) {
    					            			Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
    					            		}
    					                } catch (Exception e) { }
    					            }
    					        });
    					    }
    					}.start();
    }
            });
        
    Button bio = this.findViewById(R.id.bio);
    bio.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            Dialog dialog=new Dialog(batmasterson.this);
            dialog.setContentView( R.layout.message);
            dialog.setTitle(artist);
            TextView text=dialog.findViewById(R.id.text);
            Spanned html = Html.fromHtml(biodescription);
            text.setText(html);
            ImageView image=dialog.findViewById(R.id.image);
            // A zero id from getIdentifier, when no drawable matches IMGNAME, still lets the
            // dialog show its text.
            image.setImageResource((getResources().getIdentifier(IMGNAME, "drawable", getPackageName())));
            dialog.show();
        }});

	Button download = this.findViewById(R.id.download);
download.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
		// With the permission, the save starts at once; otherwise the explanation dialog leads to
		// the system prompt and onRequestPermissionsResult finishes the job.
		if (hasPermissions()) {
		   saveringtone();
		} else {
		   requestPerms();
		}
}
});
	
    Button watch = this.findViewById(R.id.watch);
    watch.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
			if (mp != null) {
				mp.stop();
				};
				Intent myIntent = new Intent(v.getContext(), batmastersonwatch.class);
				finish();
    		startActivityForResult(myIntent, 0);
    }
});

    Button stop = this.findViewById(R.id.stop);
    stop.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
			// Only halts playback and keeps the player in mp; the next listen tap releases it.
			if (mp != null) {
				mp.stop();
				};
    }
});
}
    
/**
 * Passed to requestPermissions and matched in onRequestPermissionsResult, where any other code
 * counts as denied.
 */
private static final int PERMS_REQUEST_CODE = 123;

/**
 * True only when every entry in sperms is granted; with one entry this is the write-storage check
 * alone.
 */
private boolean hasPermissions() {
    boolean retval = true;
    String[] sperms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    for (String sperm : sperms) {
        if (checkCallingOrSelfPermission(sperm) !=
                PackageManager.PERMISSION_GRANTED) {
            retval = false;
        }
    }
    return retval;
}

private void requestPerms() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) { 
               String[] sperms = {
                       Manifest.permission.WRITE_EXTERNAL_STORAGE
               };
               // Below API 23, pressing OK requests nothing.
               if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                   requestPermissions(sperms, PERMS_REQUEST_CODE);
               }
           }})
           .setNegativeButton(" ", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   
               }
           });
    builder.show();
}

/**
 * Saving proceeds only for PERMS_REQUEST_CODE with every result granted. Once one result is
 * denied, the flag stays false. An empty result array counts as denied.
 */
@Override
public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] sperms, @NonNull int[] gresults) {
    boolean storageAccepted = true;
    switch(permsRequestCode){
        case PERMS_REQUEST_CODE:
	          // Example: results granted then denied give true then false; denied then granted
	          // stay false because the flag is already false.
	          storageAccepted = gresults.length > 0;
	          for (int res : gresults) {
	        	  if (!storageAccepted || !(res == PackageManager.PERMISSION_GRANTED)) {
	        		  storageAccepted = false;
	        	  } else {
	        		  storageAccepted = true;
	        	  }
	          }                
        	break;
        default:
        	storageAccepted = false;
        	break;
    }
    if (storageAccepted) {
    	saveringtone();
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This check is true after an ordinary denial, so the toast shows then; after the user
            // chose not to be asked again, it returns false and nothing is shown.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

protected static final String TAG = null;

/**
 * Closes c when non-null and discards any IOException, so the finally block can try every stream
 * even if one close fails.
 */
private static void closeQuietly(Closeable c) {
    if (c != null) {
        try {
            c.close();
        } catch (IOException e) { }
    }
}

/**
 * Stops playback, then downloads the theme on a worker thread, writes it to ringtonePath and
 * registers it as the default ringtone.
 */
private void saveringtone() {
	if (mp != null) {
		mp.stop();
		};
		Log.d("MP","ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(batmasterson.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread() {
		    public void run() {
		        boolean saved = false;
		        try{
				      // Parent of ringtonePath. If mkdirs fails, the dialog is closed and
				      // nothing is downloaded.
				      final File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
				      //create directory if not exist
				      if (!sddir.exists()) 
				      {
				        // On failure, the return skips the final runnable, so no toast appears.
				        if (!sddir.mkdirs()) 
				        {
				          Log.e(TAG,"Create dir in sdcard failed");
				          runOnUiThread(new Runnable() {
				              public void run() {
				                  try {
				                      myPD.dismiss();
				                  } catch (Exception e) { }
				              }
				          });
				          return;
				        }
				      }
				      //get the file from the URL path
				      BufferedInputStream getit = null;
				      FileOutputStream saveit = null;
				      BufferedOutputStream bout = null;
				      try {
				      getit = new BufferedInputStream(new URL(
				    		  audioUrl).openStream());
				      //save the file
				      saveit = new FileOutputStream(ringtonePath);
				      bout = new BufferedOutputStream(saveit, 1024);
				      byte data[] = new byte[1024];
				      // Reads may return fewer than 1024 bytes, so only readed bytes are written;
				      // a 2500-byte stream could arrive as 1024, 1024 and 452, then -1.
				      int readed = getit.read(data, 0, 1024);
				      while (readed != -1) {
				          bout.write(data, 0, readed);
				          readed = getit.read(data, 0, 1024);
				      }
				      bout.close();
				      getit.close();
				      saveit.close();
				      // Set only after all three closes succeed; closing bout flushes its buffer
				      // into saveit first.
				      saved = true;
				      } finally {
				          closeQuietly(bout);
				          closeQuietly(getit);
				          closeQuietly(saveit);
				          // A failure before saveit opens, such as an unreachable URL, leaves any
				          // earlier ringtone file in place.
				          if (!saved && saveit != null) new File(ringtonePath).delete();
				      }
				      //register the downloaded file in the media store as a ringtone
				      final File k = new File(sddir, song);    //path to ringtones directory + downloaded file
				      ContentValues values = new ContentValues();
				      values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
				      values.put(MediaStore.MediaColumns.TITLE, artist);
				      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				      values.put(MediaStore.Audio.Media.ARTIST, artist);
				      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				      values.put(MediaStore.Audio.Media.IS_ALARM, false);
				      values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				      // getContentUriForPath picks the external or internal audio table from the
				      // path; the inserted row's Uri becomes the default ringtone.
				      final Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
				      Uri newestUri = getContentResolver().insert(uri, values);
				      RingtoneManager.setActualDefaultRingtoneUri(batmasterson.this, RingtoneManager.TYPE_RINGTONE, newestUri);
		        }catch (Exception e) { 
				      Log.e("MP", "Saving the ringtone failed", e);
				  }
		        final boolean ok = saved;
		        // Runs whether or not the try block finished, so the dialog always closes and the
		        // toast reports whether the save succeeded.
		        runOnUiThread(new Runnable() {
		            public void run() {
		            	try {
		            		myPD.dismiss();
                        Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                }           	  
		                catch (Exception e) { }
		            }
		        });
		    }
		}.start();
}
}
