/*
 * Show screen for one TV series: it streams the theme audio, shows a summary dialog, opens the
 * video screen, and saves the theme as a ringtone. Audio loads on a worker thread and is handed
 * back through runOnUiThread, so the shared fields mp, paused and held are only written on the UI
 * thread. The lifecycle methods keep that state consistent: onPause stops playback, onResume
 * starts a player that arrived during a pause, and onDestroy releases it. Saving checks the
 * storage permission first; if it is missing, requestPerms asks for it and
 * onRequestPermissionsResult calls saveringtone once every result is granted.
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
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

public class rock extends Activity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult treats any other code
     * as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;

    /**
     * The one player this screen owns; null when none is loaded or after onDestroy has released
     * it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
   
    /**
     * Streamed by the listen button; saveringtone downloads the same address from its own literal,
     * so both must be changed together.
     */
    Uri audioUri = Uri.parse("http://media.example/thirdrock.mp3");  //mp3
     
    @Override
    public void onBackPressed() {
	    // Stops the theme, then finishes this screen and starts the ninety screen in its place.
	    if (mp != null){
	    	mp.stop();
	    }
        Intent intent = new Intent(this, ninety.class);
        finish();
        startActivityForResult(intent, 0);
        }
  
        
        
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only when a player was assigned during a pause, so mp is non-null here;
        // clearing held first keeps a later resume from starting it again.
        if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
    super.onPause(); 
    // Setting paused here means a load that completes from now on is held instead of started.
    paused = true;
		if (mp != null){
	    	mp.stop();
	    }
    }

    @Override
    protected void onDestroy() {
		// Releases the native player; nulling mp makes the other null checks skip it.
		if (mp != null){
	    	mp.release();
	    	mp = null;
	    }
    super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {   
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.tvshows);  

      // SET UP BUTTONS //
    	        
      Button listen = findViewById(R.id.listen);
      listen.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
      	// Releases any earlier player so that a repeated tap leaves only one player in mp.
      	if (mp != null){
      		mp.release();
      		mp = null;
      	}
      	Log.d("MP", "ONCLICK");
         final ProgressDialog myPD = ProgressDialog.show(rock.this, 
      		   "Please wait...", "Loading the media file...", true);
      	// MediaPlayer.create prepares the stream before returning, so it runs off the UI thread
      	// while the progress dialog is shown.
      	new Thread() {
          	public void run() {
          		MediaPlayer created = null;
          		try{
          	    	Log.d("MP", "STARTING");
          	    	// create returns null on failure.
          	    	created = MediaPlayer.create(rock.this, audioUri);
          		}catch(Exception e){}
          		// Copied into a final local so that the UI runnable can capture it.
          		final MediaPlayer player = created;
          		runOnUiThread(new Runnable() {	
          		      public void run() {
          			      try{
          		      		   // Any exception from dismiss is ignored so that the result below is
          		      		   // still handled.
          		      		   myPD.dismiss();
          			      }catch(Exception e){}
          			      if (player == null) {
          			      	Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
          			      } else if (isDestroyed()) {
          			      	// The screen was destroyed during the load, so the player is released
          			      	// instead of being assigned to a finished activity.
          			      	player.release();
          			      } else {
          			      	mp = player;
          			      	// While paused, held defers the start to onResume.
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
     bio.setOnClickListener(new View.OnClickListener() {
     public void onClick(View view) {  
     	final Dialog dialog = new Dialog(rock.this);
			dialog.setContentView(R.layout.message);
			dialog.setTitle("3rd Rock From the Sun");
			TextView text = dialog.findViewById(R.id.text);
            // Html.fromHtml turns the bold tags, spaces and line breaks into styled text for the
            // dialog's TextView.
            CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1996 <br><br><b>Last Episode:</b> &nbsp;2001<br><br><b>Summary:</b>&nbsp; A group of aliens are sent to Earth, disguised as a human family, to experience and report life on the 3rd planet from the sun.");
			text.setText(styledText);
			ImageView image = dialog.findViewById(R.id.image);
			image.setImageResource(R.drawable.rock);
			dialog.show();
			   }
	      });
     
     Button download = findViewById(R.id.download);
     download.setOnClickListener(new  View.OnClickListener() {
     public void onClick(View view) {   
    	 // Saves at once when storage write access is granted; otherwise it explains and requests
    	 // it, and the save goes on in onRequestPermissionsResult.
    	 if (hasPermissions()) {saveringtone();} else { requestPerms();} 
       }
      });

     
     Button watch = findViewById(R.id.watch);
     watch.setOnClickListener(new  View.OnClickListener() {
     public void onClick(View view) {  
    	if (mp != null){
    		mp.stop();
    	}
         // The theme is stopped above, then this screen is finished and the video screen is
         // opened.
         Intent myIntent = new Intent(view.getContext(), rockwatch.class );
         finish();
         startActivityForResult(myIntent, 0);
         }
       });
     
   Button stop = findViewById(R.id.stop);
   stop.setOnClickListener(new View.OnClickListener() {
     	public void onClick(View view) {
	    if (mp != null){
	    	mp.stop();
	     }
	  }                 	  
     });
      
  }
  
 // PERMS //

    private boolean hasPermissions(){
     // Returns false at the first listed permission that is not granted; with only the storage
     // permission listed, the result is true exactly when that one is granted.
     int res = 0;
     String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
     for (String perms : permissions){
         res = checkCallingOrSelfPermission(perms);
         if (!(res == PackageManager.PERMISSION_GRANTED)){
             return false;
         }
     }
     return true;
     }
    
    private void requestPerms(){  
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
         .setPositiveButton("OK", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
	        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Runtime permission requests exist only from API 23 (M); on older versions nothing is
            // requested here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(permissions, PERMS_REQUEST_CODE);} 
			 }
		})
        .setNegativeButton(" ", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {;
         }
       });
    builder.show(); 
    }

    @Override
     public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {
        // allowed ends true only for this request code with every result granted: {GRANTED} gives
        // true, {GRANTED, DENIED} gives false.
        boolean allowed = grantResults.length > 0;
        // allowed starts false for an empty grantResults, so it counts as denied.
        switch (requestCode){case PERMS_REQUEST_CODE:
                    for (int res : grantResults){
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);}
                    break;
                    default:
                    allowed = false;
                    break;
                    }
    if (allowed){saveringtone();
        } else{
               if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
         // A denial is reported only while the system would still show a rationale; when this
         // returns false, for example after the user chose not to be asked again, nothing is
         // shown.
         if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        	Toast.makeText(this,"Storage Permissions denied.", Toast.LENGTH_SHORT).show();
             }}}}

  
    private void saveringtone(){
   	   // Stops any playing theme before the download begins.
   	   if (mp != null){
   	   mp.stop();
   	    }
    	Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(this, 
     		   "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
     	// Network and file work run on a worker thread; the outcome goes back to the UI thread
     	// through ok.
     	new Thread() {
         	public void run() {
         		BufferedInputStream getit = null;
         		BufferedOutputStream bufferout = null;
         		boolean saved = false;
         		try{	    	
                int count;
         	    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                // The ringtone folder is created only when it is missing; a failed mkdirs throws,
                // so the catch skips the download and saved stays false.
                if (!sddir.exists())
                    if(!sddir.mkdirs()){
                        Log.e(TAG, "Create dir in sdcard failed");
                    throw new IOException("Create dir in sdcard failed");}
                    
         	    	URL url = new URL("http://media.example/thirdrock.mp3");

                    // download the file
                    getit = new BufferedInputStream(url.openStream());
                    FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/thirdrock.mp3");
                    bufferout = new BufferedOutputStream(saveit, 1024);
                    byte data[] = new byte[1024];

                    // read returns up to 1024 bytes, or -1 at end of stream; only count bytes are
                    // written, so a short last read of, say, 300 bytes copies no stale bytes from
                    // the previous chunk.
                    while ((count = getit.read(data, 0, 1024)) != -1) {
                        bufferout.write(data, 0, count);
                    }
                    // close streams
                    bufferout.close();
                    getit.close();
                    saveit.close();
                    // saved turns true only after close has flushed the whole file and before the
                    // MediaStore work, so an exception in the insert or ringtone call below still
                    // reports success and keeps the file.
                    saved = true;
                    File k = new File ("/storage/emulated/0/Download/audio/ringtones", "thirdrock.mp3");
					ContentValues values = new ContentValues();
					// DATA points the new media row at the downloaded file, and the IS_ flags list
					// it as a ringtone only.
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, "3rd Rock From the Sun");
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, "3rd Rock From the Sun");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					// getContentUriForPath picks the internal or external audio table from the
					// path; insert returns the new row's URI, which is then set as the default
					// ringtone.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					Uri newUri = getContentResolver().insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(rock.this, RingtoneManager.TYPE_RINGTONE,newUri);
         	    	}catch(Exception e){}
         		finally {
         			// Closes again in case the try threw partway through; close errors are
         			// swallowed so that cleanup continues.
         			try{ if (bufferout != null) bufferout.close(); }catch(Exception e){}
         			try{ if (getit != null) getit.close(); }catch(Exception e){}
         			// bufferout is non-null only once the output file has been opened, so a
         			// partial file gets deleted; failures before that point leave no file to
         			// remove.
         			if (!saved && bufferout != null) new File("/storage/emulated/0/Download/audio/ringtones/thirdrock.mp3").delete();
         		}
         		final boolean ok = saved;
         		// Reached when the try finishes or throws, including after a failed mkdirs.
         		runOnUiThread(new Runnable() {	
         		      public void run() {
         			      try{
         		      		   myPD.dismiss();
                             // ok picks the success or failure message.
                             Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.",  Toast.LENGTH_LONG).show();
         			      }catch(Exception e){}
         		      }        	  
         		});
         	}
         }.start();
       }
}
