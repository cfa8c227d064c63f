/*
 * Show screen for one TV series, driven by fields that hold its stream address, picture name,
 * summary text and ringtone file location. The theme is created on a worker thread and assigned to
 * mp on the UI thread, where the paused and held flags decide whether it starts at once or waits
 * for onResume. The bio button renders the summary in a dialog, the watch button opens the video
 * screen, and the download button checks storage permission, asking for it through requestPerms
 * when needed. Once permission is granted, saveringtone downloads the file on a worker thread,
 * registers it in MediaStore and sets it as the default ringtone.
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

public class rockfordfiles extends Activity {
    /**
     * Request code for the storage request; onRequestPermissionsResult treats any other code as
     * denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;

    /**
     * Streamed by the listen button. audioUrl holds the same URL for the download.
     */
    Uri audioUri = Uri.parse("http://media.example/rockfordfiles.mp3");  //mp3
    /**
     * File name registered in MediaStore; it must match the last part of ringtonePath, because the
     * file is written to ringtonePath but registered as the ringtone folder plus song.
     */
    String song = "rockfordfiles.mp3";
    /**
     * Drawable name resolved at run time by getIdentifier for the bio image.
     */
    String IMGNAME = "rockfordfiles";
    String audioUrl = "http://media.example/rockfordfiles.mp3";
    /**
     * Download target; it must lie inside the folder that saveringtone creates.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/rockfordfiles.mp3";
    /**
     * Used as the dialog title and as both TITLE and ARTIST of the ringtone row.
     */
    String artist = "The Rockford Files";
    /**
     * HTML rendered by Html.fromHtml for the bio dialog.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1974 <br><br><b>Last Episode:</b> &nbsp;1980<br><br><b>Summary:</b>&nbsp; The cases of an easy going ex-convict turned private investigator.";

    /**
     * The one player this screen owns; null when nothing is loaded or after onDestroy has released
     * it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    
    @Override
    public void onBackPressed() {
	    if (mp != null){
	    	mp.stop();
	    }
        // Stops the theme, then finishes this screen and starts the seventythree screen in its
        // place.
        Intent intent = new Intent(this, seventythree.class);
        finish();
        startActivityForResult(intent, 0);
        }
 
    @Override
	  protected void onResume() {
	    super.onResume();
	    paused = false;
	    // held is set only together with assigning mp during a pause, so mp is non-null here;
	    // clearing held first prevents a second start.
	    if (held) { held = false; mp.start(); }
	  }

    @Override
	  protected void onPause() {
	    super.onPause(); 
	    // Setting paused here means a load that completes from now on is held rather than started.
	    paused = true;
			if (mp != null){
		    	mp.stop();
		    }
	  }

    @Override
	  protected void onDestroy() {
			if (mp != null){
		    	// Releases the native player; nulling mp makes later null checks skip it.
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

      Button listen = findViewById(R.id.listen);
      listen.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
      	if (mp != null){
      		// Stops and releases the previous player so that repeated taps leave only one player
      		// in mp.
      		mp.stop();
      		mp.release();
      		mp = null;
      	}
      	Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(rockfordfiles.this, 
      		   "Please wait...", "Loading the media file...", true);
      	// MediaPlayer.create prepares the stream before it returns, so it runs on a worker thread
      	// while the progress dialog is shown.
      	new Thread() {
          	public void run() {
          		MediaPlayer created = null;
          		try{
          	    	Log.d("MP", "STARTING");
          	    	// create returns null on failure, and then nothing is started.
          	    	created = MediaPlayer.create(rockfordfiles.this, audioUri);
          		}catch(Exception e){}
          		// Copied into a final local so that the UI runnable can capture it.
          		final MediaPlayer player = created;
          		runOnUiThread(new Runnable() {	
          		      public void run() {
          			      try{
          		      		   // Exceptions from dismiss are ignored so that the result is still
          		      		   // handled.
          		      		   myPD.dismiss();
          			      }catch(Exception e){}
          			      if (player == null) {
          			      	Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
          			      } else if (isDestroyed()) {
          			      	// The activity was destroyed while loading, so the new player is
          			      	// released instead of being kept.
          			      	player.release();
          			      } else {
          			      	mp = player;
          			      	// While paused, held leaves the start to onResume.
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
     	    final Dialog dialog = new Dialog(rockfordfiles.this);
			dialog.setContentView(R.layout.message);
			dialog.setTitle(artist);
			TextView text = dialog.findViewById(R.id.text);
            CharSequence styledText = Html.fromHtml(biodescription);
			text.setText(styledText);
			ImageView image = dialog.findViewById(R.id.image);
			// getIdentifier maps IMGNAME to a drawable id at run time and returns 0 when no
			// drawable has that name.
			image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));		
			dialog.show();
			   }
	      });
      
     Button download = findViewById(R.id.download);
     download.setOnClickListener(new  View.OnClickListener() {
     public void onClick(View view) {  
    	 // Saves at once when write access is granted; otherwise it explains and requests it, and
    	 // saving continues in onRequestPermissionsResult.
    	 if (hasPermissions()) {saveringtone();} else { requestPerms();} 
       }
      });


     Button watch = findViewById(R.id.watch);
     watch.setOnClickListener(new  View.OnClickListener() {
     public void onClick(View view) {  
    	if (mp != null){
    		mp.stop();
    	}
         // After the theme is stopped, this screen finishes and the video screen opens.
         Intent myIntent = new Intent(view.getContext(), rockfordfileswatch.class );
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

    private boolean hasPermissions(){
     int res = 0;
     String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
     for (String perms : permissions){
         // Returns false at the first permission not granted; with only one permission listed, the
         // result is true exactly when it is granted.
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
            // Runtime requests exist only from API 23 (M); below that, OK requests nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(permissions, PERMS_REQUEST_CODE);
	          } 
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
        // allowed starts false for an empty grantResults, so that counts as denied.
        boolean allowed = grantResults.length > 0;
       switch (requestCode){
         case PERMS_REQUEST_CODE:
            for (int res : grantResults){
            // allowed ends true only when every result is granted: {GRANTED} gives true, {GRANTED,
            // DENIED} gives false.
            allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);}
         break;
         default:
         // Any other request code counts as a denial.
         allowed = false;
         break;
         }
      if (allowed){saveringtone();
       } else{
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
    	    	// The toast shows only while the system would still show a rationale; when this
    	    	// returns false, for example after the user chose not to be asked again, the
    	    	// denial passes silently.
    	    	if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          	   Toast.makeText(this,"Storage Permissions denied.", Toast.LENGTH_SHORT).show();
               }}}}

    private void saveringtone(){
   	   if (mp != null){
   		 mp.stop();
   	    }
    	// Any playing theme is stopped above before the download begins.
    	Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(this, 
     		   "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
     	// Download and MediaStore work run on a worker thread; the outcome returns to the UI
     	// thread through ok.
     	new Thread() {
         	public void run() {
         		BufferedInputStream getit = null;
         		BufferedOutputStream bufferout = null;
         		boolean saved = false;
         		try{	    	
                int count;
         	    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                // The folder is created only when missing; a failed mkdirs throws, which skips the
                // download and leaves saved false.
                if (!sddir.exists())
                    if(!sddir.mkdirs()){
                        Log.e(TAG, "Create dir in sdcard failed");
                    throw new IOException("Create dir in sdcard failed");}
                    
         	    	// audioUrl must match audioUri so that the saved ringtone is the same audio as
         	    	// the stream.
         	    	URL url = new URL(audioUrl);

                    // download the file
                    getit = new BufferedInputStream(url.openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bufferout = new BufferedOutputStream(saveit, 1024);
                    byte data[] = new byte[1024];

                    // Each read returns up to 1024 bytes, or -1 at end of stream; writing only
                    // count bytes keeps a short final read, say 300 bytes, from copying stale
                    // data.
                    while ((count = getit.read(data, 0, 1024)) != -1) {
                       bufferout.write(data, 0, count);
                    }
                    // close streams
                    bufferout.close();
                    getit.close();
                    saveit.close();
                    // saved turns true after close has flushed the complete file and before
                    // registration, so a failure in the MediaStore or ringtone call still reports
                    // success and keeps the file.
                    saved = true;
                   
                    // k rebuilds the path from the folder and song; it names the written file only
                    // while song matches the file name in ringtonePath.
                    File k = new File ("/storage/emulated/0/Download/audio/ringtones", song);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					// getContentUriForPath picks the internal or external audio table from the
					// path; the inserted row's URI becomes the default ringtone.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					Uri newUri = getContentResolver().insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(rockfordfiles.this, RingtoneManager.TYPE_RINGTONE,newUri);
         	    	}catch(Exception e){}
         		finally {
         			// Closes again in case the try threw partway through; close errors are ignored
         			// so that cleanup goes on.
         			try{ if (bufferout != null) bufferout.close(); }catch(Exception e){}
         			try{ if (getit != null) getit.close(); }catch(Exception e){}
         			// bufferout is non-null only once ringtonePath has been opened, so a partial
         			// download is deleted; earlier failures leave no file.
         			if (!saved && bufferout != null) new File(ringtonePath).delete();
         		}
         		final boolean ok = saved;
         		// Reached when the try finishes or throws, a failed mkdirs included.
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
