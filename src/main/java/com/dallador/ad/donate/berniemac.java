/*
 * Runs one show's screen, with buttons that stream its theme, stop it, show a bio, open the video
 * screen and save the theme as the default ringtone. The listen worker only creates the
 * MediaPlayer and hands it to the UI thread. There, playRequest, paused and held decide whether it
 * starts, waits for onResume or is released. All reads and writes of mp and those fields happen on
 * the UI thread. Saving is gated by the storage permission, requested through a dialog and the
 * system prompt, and saveringtone downloads on a worker before registering the file as the default
 * ringtone.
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
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class berniemac extends Activity {

	/**
	 * Played by the listen button; saveringtone downloads the theme from its own literal address
	 * and path.
	 */
	Uri audioUri = Uri.parse("http://media.example/BernieMac.mp3");
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Counts listen taps; each worker keeps its number, and only a player whose number still
	 * matches is kept.
	 */
	int playRequest = 0;
	
	@Override
	public void onBackPressed() {
		if (mp != null) {
		mp.stop();
		};
		// Stops the theme, finishes this screen and starts the list screen in its place.
		Intent myIntent = new Intent(berniemac.this, twothou.class);
		finish();
		startActivityForResult(myIntent, 0);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only together with a stored player, so mp is non-null here; clearing it
        // first means one start per delivery.
        if (held) { held = false; mp.start(); }
    }

	@Override
    protected void onPause() {
        super.onPause();
        // With paused true, a player that finishes loading is kept in mp and marked held instead
        // of playing.
        paused = true;
        if (mp != null) {
			mp.stop();
			};
    }

	@Override
    protected void onDestroy() {
        // The listen runnable checks isDestroyed, so a player that arrives after this release is
        // released there instead of stored.
        if (mp != null) {
			mp.release();
			mp = null;
			};
        super.onDestroy();
    }
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        
            Button listen = this.findViewById(R.id.listen);
            listen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    				// Releases the current player; an earlier one still loading is released later
    				// by the request check.
    				if (mp != null) {
    					mp.stop();
    					mp.release();
    					mp = null;
    					};
    					// Example: two quick taps give requests 1 and 2; when the first player
    					// arrives playRequest is already 2, so it is released and only the second
    					// plays.
    					final int request = ++playRequest;
    					Log.d("MP","ONCLICK");
    					final ProgressDialog myPD = ProgressDialog.show(berniemac.this, "Please wait...", "Loading the media file...", true);
    					new Thread() {
    					    public void run() {
    					        MediaPlayer player = null;
    					        try{
    					            Log.d("MP","STARTING");
    					            // create prepares the network stream synchronously, hence the
    					            // worker thread. It returns null on failure.
    					            player = MediaPlayer.create(berniemac.this, audioUri);
    					        }catch (Exception e) { }
    					        // An exception leaves player null, so it is reported the same way
    					        // as a null from create.
    					        final MediaPlayer created = player;
    					        // The dialog must be dismissed on the UI thread, after both
    					        // success and failure. Only the latest request starts, and only
    					        // while this screen is not destroyed.
    					        runOnUiThread(new Runnable() {
    					            public void run() {
    					            	try {
    					            		myPD.dismiss();
    					                } catch (Exception e) { }
    					            	// Failure skips the request check, since there is no
    					            	// player to release.
    					            	if (created == null) {
    					            		Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
    					            		return;
    					            	}
    					            	if (request == playRequest && !isDestroyed()) {
    					            		mp = created;
    					            		// While paused, the player waits in mp with held set
    					            		// for onResume.
    					            		if (paused) held = true; else mp.start();
    					            		Log.d("MP","STARTED");
    					            	} else {
    					            		created.release();
    					            	}
    					            }
    					        });
    					    }
    					}.start();
    }
            });
        
    Button bio = this.findViewById(R.id.bio);
    bio.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            Dialog dialog=new Dialog(berniemac.this);
            dialog.setContentView( R.layout.message);
            dialog.setTitle("The Bernie Mac Show");
            TextView text=dialog.findViewById(R.id.text);
            // Fixed markup rendered by Html.fromHtml into bold labels and line breaks.
            Spanned html = Html.fromHtml("<b>First Aired:</b>"+"&nbsp;"+" 2001 "+"<br>"+"<br>"+"<b>Last Episode:</b>"+" "+"&nbsp;"+"2006"+"<br>"+"<br>"+"<b>Summary:</b>"+"&nbsp;"+" A stand up comedian suddenly becomes a father when he takes custody of his sister's three children.");
            text.setText(html);
            ImageView image=dialog.findViewById(R.id.image);
            image.setImageResource(R.drawable.berniemac);
            dialog.show();
        }});

    Button download = this.findViewById(R.id.download);
download.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
		// Saves at once with the permission; otherwise onRequestPermissionsResult continues after
		// the prompt.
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
				Intent myIntent = new Intent(v.getContext(), berniemacwatch.class);
				finish();
    		startActivityForResult(myIntent, 0);
    }
});

    Button stop = this.findViewById(R.id.stop);
    stop.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
			// Halts playback but keeps the player in mp for the next listen tap to release.
			if (mp != null) {
				mp.stop();
				};
    }
});
}
    
/**
 * Matched in onRequestPermissionsResult; any other code counts as denied.
 */
private static final int PERMS_REQUEST_CODE = 123;

/**
 * True only if every listed permission is granted; here just write-storage.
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
               // Below API 23, OK closes the dialog without requesting anything.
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
 * Saving proceeds only for PERMS_REQUEST_CODE with every result granted. One denial keeps the flag
 * false. An empty result array, from a cancelled prompt, makes it false.
 */
@Override
public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] sperms, @NonNull int[] gresults) {
    boolean storageAccepted = true;
    switch(permsRequestCode){
        case PERMS_REQUEST_CODE:
	          // Example: granted, denied ends false; denied, granted also ends false, since a
	          // false flag forces every later result false.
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
            // True after an ordinary denial; after the user chose not to be asked again it is
            // false and no toast appears.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

protected static final String TAG = null;

/**
 * Stops playback, then on a worker downloads the theme into the ringtone directory, registers it
 * in the media store and sets it as the default ringtone; the dialog stays up until the worker
 * reports back.
 */
private void saveringtone() {
	if (mp != null) {
		mp.stop();
		};
		Log.d("MP","ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(berniemac.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread() {
		    public void run() {
		        boolean ok = false;
		        try{
				      // The media store entry is built from this directory plus the same file name
				      // as the literal target path, so all three must agree.
				      final File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
				      //create directory if not exist
				      if (!sddir.exists()) 
				      {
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
				          // Skips the final runnable, so no toast appears.
				          return;
				        }
				      }
				      //get the file from the URL path
				      BufferedInputStream getit = new BufferedInputStream(new URL(
				    		  "http://media.example/BernieMac.mp3").openStream());
				      try {
				      //save the file
				      FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/BernieMac.mp3");
				      // The inner catch deletes the partial file and rethrows to the outer catch;
				      // the finally blocks close saveit, then getit, on every path.
				      try {
				      BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
				      byte data[] = new byte[1024];
				      // Only readed bytes are written per pass, since a read may return fewer than
				      // 1024.
				      int readed = getit.read(data, 0, 1024);
				      while (readed != -1) {
				          bout.write(data, 0, readed);
				          readed = getit.read(data, 0, 1024);
				      }
				      bout.close();
				      } catch (Exception e) {
				      new File("/storage/emulated/0/Download/audio/ringtones/BernieMac.mp3").delete();
				      throw e;
				      } finally {
				      saveit.close();
				      }
				      } finally {
				      getit.close();
				      }
				      // Set once the file is fully written and closed, before registration, so the
				      // toast reports the download.
				      ok = true;
				      //register the downloaded file in the media store as a ringtone
				      final File k = new File(sddir, "BernieMac.mp3");    //path to ringtones directory + downloaded file
				      ContentValues values = new ContentValues();
				      values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
				      values.put(MediaStore.MediaColumns.TITLE, "The Bernie Mac Show");
				      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				      values.put(MediaStore.Audio.Media.ARTIST, "The Bernie Mac Show");
				      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				      values.put(MediaStore.Audio.Media.IS_ALARM, false);
				      values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				      // Chooses the external or internal audio table from the path; the new row's
				      // Uri becomes the default ringtone.
				      final Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
				      Uri newestUri = getContentResolver().insert(uri, values);	
				      RingtoneManager.setActualDefaultRingtoneUri(berniemac.this, RingtoneManager.TYPE_RINGTONE, newestUri);
		        }catch (Exception e) { 
				      Log.e("MP", "Saving ringtone failed", e);
				  }
		        final boolean saved = ok;
		        // Runs whether or not the try block finished, so the dialog always closes and the
		        // toast reports the outcome.
		        runOnUiThread(new Runnable() {
		            public void run() {
		            	try {
		            		myPD.dismiss();
                      if (saved) {
                      Toast.makeText(getApplicationContext(), "The ringtone has been saved, please select it in your phones settings.", Toast.LENGTH_LONG).show();
                      } else {
                      Toast.makeText(getApplicationContext(), "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                      }
                }           	  
		                catch (Exception e) { }
		            }
		        });
		    }
		}.start();
}
}
