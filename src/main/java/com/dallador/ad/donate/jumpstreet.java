/*
 * Screen for one TV show that streams its theme audio, shows a short description dialog, opens the
 * show's video screen and saves the theme as the phone ringtone. The listen button builds a
 * MediaPlayer on a worker thread and hands it back to the UI thread. There the paused and held
 * flags decide whether it starts at once or waits for onResume, and the lifecycle callbacks stop
 * or release the shared mp field. The download button saves straight away when storage write
 * access is held; otherwise it explains and requests access, and the permission result starts the
 * save. Back and watch both finish this screen before starting the next one.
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

public class jumpstreet extends Activity {
    /**
     * Player shared by the buttons and lifecycle callbacks; it stays null until a load succeeds
     * and again after onDestroy releases it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    Uri audioUri = Uri.parse("http://media.example/jumpstreet.mp3");
    /**
     * Sent with the permission request and checked in onRequestPermissionsResult so only this
     * request's answer can start a save.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;

    @Override
	public void onBackPressed() {
        // Stops the theme before leaving so it does not keep playing behind the next screen.
        if (null != mp) mp.stop();

    	Intent myIntent = new Intent(jumpstreet.this, eighty.class);
        // Finishing removes this screen from the back stack, so pressing back from the list does
        // not return here.
        jumpstreet.this.finish();
	    jumpstreet.this.startActivityForResult(myIntent, 0);
	    return;
   }

    @Override
	protected void onResume() {
	   super.onResume();
	   // Clearing paused lets players that arrive later start at once; a player that arrived while
	   // paused is started here, and held is reset so it starts only once.
	   paused = false;
	   if (held) { held = false; mp.start(); }
	}

    @Override
	protected void onPause(){
	   super.onPause();
	   // Set before a worker-thread load finishes, this makes the UI-thread callback hold the new
	   // player instead of starting it while the screen is hidden.
	   paused = true;
   	   if (null != mp) mp.stop();

	}

    @Override
	protected void onDestroy(){
	   // Releases the player's resources; nulling mp makes every later null check skip it.
	   if (null != mp) { mp.release(); mp = null; }
	   super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, so these calls come first and
		// give a full-screen layout with no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tvshows);

    	Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
          	  // Releases any earlier player so repeated taps do not leave several players alive.
          	  if(null != mp) { mp.release(); mp = null; }
    	   	  Log.d("MP", "ONCLICK");
              final ProgressDialog myPD = ProgressDialog.show(jumpstreet.this, "Please wait...", "Loading the media file...", true);
              Thread myThread = new Thread() {public void run() {
            	  MediaPlayer created = null;
            	  try {
            	   	  Log.d("MP", "STARTING");
            		  // MediaPlayer.create prepares the stream synchronously and returns null when
            		  // it fails, so it runs off the UI thread; a thrown exception also leaves
            		  // created as null.
            		  created = MediaPlayer.create(jumpstreet.this, audioUri);
            	  } catch (Exception e) {}
            	  final MediaPlayer player = created;
            	  // Dismissal sits in its own try because the window may already be gone by the
            	  // time the load ends.
            	  runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss();} catch (Exception e) {}
            		  // A null player means the load failed and a toast says so; a destroyed
            		  // screen can no longer stop it, so it is released at once; otherwise it
            		  // becomes mp and either starts or waits in held while paused.
            		  if (player == null) Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
            		  else if (isDestroyed()) player.release();
            		  else { mp = player; if (paused) held = true; else mp.start(); Log.d("MP", "STARTED"); }
            	  } });} };                 
            myThread.start();
            return;
        }
      });
		
		Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
		    
		    // Builds a fresh dialog on each tap from the message layout, filling it with the
		    // show's facts and picture.
		    final Dialog dialog = new Dialog(jumpstreet.this);
		    dialog.setContentView(R.layout.message);
		    dialog.setTitle("21 Jump Street");
		
		    TextView text = dialog.findViewById(R.id.text);
		    // Html.fromHtml turns the bold tags, breaks and non-breaking spaces into styled text
		    // for the TextView.
		    CharSequence html = Html.fromHtml("<b>First Aired:</b>&nbsp; 1987 <br><br><b>Last Episode:</b> &nbsp;1991<br><br><b>Summary:</b>&nbsp; Young-looking police officers go undercover in high schools and colleges to solve crimes.");
		    text.setText(html);
		    ImageView image = dialog.findViewById(R.id.image);
	 	    image.setImageResource(R.drawable.jumpstreet); 

		    dialog.show();
      }
    });
        
      Button download = findViewById(R.id.download);
      download.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
    	  // With access already held the save starts now; otherwise the save waits for
    	  // onRequestPermissionsResult.
    	  if (hasPermissions()) {
    		saveringtone();
    	  } else {
    		requestPerms();
    	  }
  		  return;
      }
    });
		
      Button watch = findViewById(R.id.watch);
      watch.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if(null != mp) mp.stop();
        	Intent myIntent = new Intent(v.getContext(), jumpstreetwatch.class);
            jumpstreet.this.finish();
  		  jumpstreet.this.startActivityForResult(myIntent, 0);
  		  return;
      }
    });

    Button stop = findViewById(R.id.stop);
    stop.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          // Only stops playback; the player is kept until the next load or onDestroy releases it.
          if(null != mp) mp.stop();
  		  return;
    }
  });
  }
    /**
     * Returns false at the first listed permission that is not granted and true only when each one
     * is; the list holds only external storage write.
     */
    private boolean hasPermissions() {
        int res = 0;
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (String perms : permissions) {
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    private void requestPerms() {
        // OK sends the system request only on API 23 and later, where runtime permissions exist;
        // the blank negative button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // An empty result array, as when the request is interrupted, leaves allowed false.
        boolean allowed = grantResults.length > 0;

        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // Every entry must be granted: {GRANTED} keeps allowed true, while {DENIED} turns
                // it false for good.
                for (int res : grantResults) {
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;

            default:
                allowed = false;
                break;
        }

        if (allowed) {
            saveringtone();
        } else {
            // The toast appears only while the system would still show a rationale, so after the
            // user chooses not to be asked again a denial stays silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

	// Downloads the theme and registers it as the default ringtone.
	private void saveringtone()  {
		   if(null != mp) mp.stop();
		   Log.d("MP", "ONCLICK");
		  final ProgressDialog myPD = ProgressDialog.show(jumpstreet.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		  // Network and file work run on a worker thread; the progress dialog stays until the
		  // UI-thread callback at the end dismisses it.
		  Thread myThread = new Thread() {public void run() {
		  BufferedInputStream in = null;
		  BufferedOutputStream bout = null;
		  // Becomes true once every byte is written and the streams are closed; the MediaStore
		  // steps after that do not change it, and it drives both the cleanup and the final toast.
		  boolean saved = false;
		  try {
		  	// A missing directory tree is created; a failed mkdirs throws, so nothing is
		  	// downloaded and the failure toast shows.
		  	File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
		  	if (!sddir.exists()) {
			    if (!sddir.mkdirs()) {
			        Log.e(TAG, "Create dir in sdcard failed");
			        throw new IOException("Create dir in sdcard failed");
			    }
			  }

			String filename ="jumpstreet.mp3";
		  	URL url = new URL("http://media.example/jumpstreet.mp3");
		  	in = new BufferedInputStream(url.openStream());
	    	FileOutputStream fout = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones" + "/" +filename);
	    	final byte data[] = new byte[1024];
		    int count;
		    bout = new BufferedOutputStream(fout,1024);

	    	// read returns -1 at end of stream and may return fewer than 1024 bytes, so only count
	    	// bytes are written; a 2500-byte file takes reads of 1024, 1024 and 452.
	    	while ((count = in.read(data,0,1024)) != -1) {
		    	bout.write(data,0,count);
		    }
    		// Closing the buffered stream flushes its last partial buffer into fout.
    		bout.close();
	    	in.close();
		    fout.close();
		    saved = true;

		    // Registers the written file with the MediaStore as a ringtone-only audio entry, then
		    // makes the returned content URI the default phone ringtone.
		    File k = new File("/storage/emulated/0/Download/audio/ringtones", filename);
		    ContentValues valuesk = new ContentValues();
		    valuesk.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		    valuesk.put(MediaStore.MediaColumns.TITLE, "21 Jump Street");
		    valuesk.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    valuesk.put(MediaStore.Audio.AudioColumns.ARTIST, "21 Jump Street");
		    valuesk.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		    valuesk.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		    valuesk.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		    valuesk.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		    // getContentUriForPath chooses the external or internal audio table from the file's
		    // path.
		    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		    Uri newUri = getContentResolver().insert(uri, valuesk);
		    RingtoneManager.setActualDefaultRingtoneUri(jumpstreet.this, RingtoneManager.TYPE_RINGTONE, newUri);

		  } catch (Exception e) {} finally {
		    // Each close has its own try so a failure in one does not skip the other, and closing
		    // an already closed stream is ignored.
		    try { if (bout != null) bout.close(); } catch (Exception e) {}
		    try { if (in != null) in.close(); } catch (Exception e) {}
		    // A non-null bout means the output file was opened, so a failed save deletes the
		    // partly written file.
		    if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/jumpstreet.mp3").delete();
		  }
		  // The runnable needs a final copy of saved to read it on the UI thread.
		  final boolean ok = saved;
		  runOnUiThread(new Runnable() {public void run() {try {myPD.dismiss(); Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();} catch (Exception e) {} }}); }};                 
		  myThread.start();
		  return;
  }

}
