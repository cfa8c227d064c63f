/*
 * Shows one TV theme screen whose buttons stream the theme audio, show an HTML bio with a picture,
 * open a video screen, stop playback, or save the theme as the default ringtone. Loading audio and
 * saving the ringtone each use a new background thread behind a progress dialog and return through
 * runOnUiThread, so mp, paused and held change only on the UI thread. onPause stops playback and
 * onDestroy releases the player. The download button saves directly when WRITE_EXTERNAL_STORAGE is
 * granted; otherwise it asks first, and onRequestPermissionsResult continues the save after a
 * grant.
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
import java.io.IOException;
import java.net.URL;

public class californication extends Activity {

	protected static final String TAG = null;
	/**
	 * Passed to requestPermissions; onRequestPermissionsResult treats any other code as denied.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

	/**
	 * Streamed by the listen button; saveringtone downloads the same address through audioUrl.
	 */
	Uri audioUri = Uri.parse("http://media.example/californication.mp3");
	
	String song = "californication.mp3";
	String IMGNAME = "californication";
	String audioUrl = "http://media.example/californication.mp3";
	/**
	 * Download target; it equals the ringtone directory in saveringtone joined with song, so the
	 * saved file and the MediaStore entry name the same file.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/californication.mp3";
	String artist = "Californication";
	
	/**
	 * Rendered through Html.fromHtml in the bio dialog, so the markup becomes bold labels, line
	 * breaks and non-breaking spaces.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 2007 " +
		"<br><br><b>Last Episode:</b> &nbsp;2014" +
		"<br><br><b>Summary:</b>&nbsp; A self-loathing, alcoholic writer attempts " +
		"to repair his damaged relationships with his daughter and her mother while " +
		"combating sex addiction, a budding drug problem, and the seeming inability to avoid making bad decisions.";
		
	
	/**
	 * The single player this screen owns; null before a successful load and after onDestroy
	 * releases it.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;

	/**
	 * Stops audio and opens the twothou activity, finishing this screen so back navigation does
	 * not return to it.
	 */
	public void onBackPressed() {
		if (mp!=null) mp.stop();
		Intent intent = new Intent(this, twothou.class);
		finish();
		startActivityForResult(intent, 0);
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// held is only set right after mp is assigned, so a load that completed while paused has a
		// non-null player to start here.
		if (held) { held = false; mp.start(); }
	}

	protected void onPause() {
		super.onPause();
		paused = true;
		// stop leaves MediaPlayer in its stopped state; the next listen tap builds a fresh player
		// instead of restarting this one.
		if (mp != null) mp.stop();
    }

	protected void onDestroy() {
		// Releases native player resources; the null lets other handlers see that no player
		// exists.
		if (mp != null) { mp.release(); mp = null; }
		super.onDestroy();
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    /* Set Full Screen*/
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN); // set full screen 
	    setContentView(R.layout.tvshows);
	
	    Button listen = findViewById(R.id.listen);
	    listen.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	// Releases any earlier player before a new load, so two players never play
	        	// together.
	        	if (mp != null) { mp.release(); mp = null; }
	        	Log.d("MP","ONCLICK");
	        	// Indeterminate progress dialog that stays until the UI-thread callback dismisses
	        	// it, on success or failure.
	        	final ProgressDialog myPD = ProgressDialog.show(californication.this, "Please wait...", "Loading the media file...", true);
	            new Thread() {
	                public void run() {
	                    MediaPlayer created = null;
	                    try{
	                    	Log.d("MP","STARTING");
	                    	// MediaPlayer.create prepares synchronously over the network, so it
	                    	// runs off the UI thread. A null return or a thrown exception both
	                    	// leave created null.
	                    	created = MediaPlayer.create(californication.this, audioUri);
	                    } catch (Exception ignore){}
	                    final MediaPlayer player = created;
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                        	try {
	                                // Guarded so that a failed dismiss, such as after the window
	                                // is gone, does not skip the rest of the callback.
	                                myPD.dismiss();
	                            } catch(Exception ignore){}
	                            if (player == null) {
	                                Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
	                            } else if (isDestroyed()) {
	                                player.release();
	                            } else {
	                                mp = player;
	                                if (paused) held = true; else mp.start();
	                                Log.d("MP","STARTED");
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
	            Dialog dialog = new Dialog(californication.this);
	            dialog.setContentView(R.layout.message);
	            dialog.setTitle(artist);
	            TextView text = dialog.findViewById(R.id.text);
	            Spanned mytext = Html.fromHtml(biodescription);
	            text.setText(mytext);
	            ImageView image = dialog.findViewById(R.id.image);
	            // Resolves the drawable by name at run time; getIdentifier yields 0 when no
	            // drawable called IMGNAME exists.
	            image.setImageResource(getResources().getIdentifier(IMGNAME , "drawable",getPackageName()));
	            dialog.show();
	        }	
	    });

	    Button download = findViewById(R.id.download);
	    download.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	// With permission already held the save starts now; otherwise requestPerms
	        	// explains and asks, and onRequestPermissionsResult finishes the job.
	        	if (hasPermissions()) {
	    	        saveringtone();
	        	} else {
	        		requestPerms();
	        	}
	        }
	    });
	    
	    Button watch = findViewById(R.id.watch);
	    watch.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	if (mp != null) mp.stop();
	        	Intent myIntent = new Intent(view.getContext(), californicationwatch.class);
	        	// As with back, this screen finishes before the watch screen starts.
	        	finish();
	            startActivityForResult(myIntent, 0);
	        }
	    });

	    Button stop = findViewById(R.id.stop);
	    stop.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	// Stop only; the player object stays until the next listen tap or onDestroy
	        	// releases it.
	        	if (mp != null) mp.stop();
	        }
	    });
	}

	/**
	 * True only when every listed permission is granted; it returns false at the first one that is
	 * not.
	 */
	private boolean hasPermissions() {
	    int res = 0;
	    //string array of permissions,
	    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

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
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. " +
        		"Please accept the storage permission request after pressing OK.")
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
         	    	String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            	 	// Runtime permission requests exist from API 23 (M); earlier versions grant at
            	 	// install, so nothing is requested there.
            	 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	    	            requestPermissions(permissions,PERMS_REQUEST_CODE);
	    	        }
                   }
               }).setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
        
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	    // An empty results array, which comes from an interrupted request, counts as denied.
	    boolean allowed = grantResults.length > 0;

	    switch (requestCode){
	        case PERMS_REQUEST_CODE:

	            // ANDs all the results, so one denial makes allowed false.
	            for (int res : grantResults){
	                // if user granted all permissions.
	                allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
	            }

	            break;
	        default:
	            // not our request code
	            allowed = false;
	            break;
	    }

	    if (allowed){
	    	saveringtone();
	    }else{ 
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	            // Returns false after the user has chosen not to be asked again, so the toast only
	            // follows an ordinary denial.
	            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
	                Toast.makeText(californication.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
	            }
	        }
	    }
	}

	private void saveringtone() {

    	// Stops any playing theme before the download begins.
    	if (mp != null) mp.stop();
    	Log.d("MP","ONCLICK");
    	final ProgressDialog myPD = ProgressDialog.show(californication.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try{
                    // Create a new sdcard directory
                    String path = "/storage/emulated/0/Download/audio/ringtones";
                    File sddir = new File(path);
                    // Proceeds when the directory exists or could be created; otherwise the
                    // IOException below takes the shared failure path.
                    if(sddir.exists() || sddir.mkdirs()) { 
                        // Open input stream
                        getit = new BufferedInputStream(new URL(audioUrl).openStream());
                        // Open a stream to write the file in sdcard dir
                        FileOutputStream saveit = new FileOutputStream(ringtonePath);
                        // Create a buffer and start reading the file
                        bout = new BufferedOutputStream(saveit, 1024);
                        // Copies in 1 KB chunks, writing only the count that read returns. A
                        // 3,000-byte file gives 1024, 1024 and 952, then read returns -1.
                        byte[] data = new byte[1024];
                        int x =0;
                        x=getit.read(data,0,1024);
                        // Read from stream and write to the sdcard file
                        while(x!=-1){
                            bout.write(data,0,x);
                            x=getit.read(data,0,1024);
                        };
                        // Close buffers, streams
                        bout.close();
                        getit.close();
                        saveit.close();
                        // Reached only after every stream closed without error, so a failed copy
                        // never reports success.
                        saved = true;
                             
                        File k = new File(path, song);
                        
                        // Insert it into the database
                        ContentValues values = new ContentValues();
                        // Registers the file in MediaStore as a ringtone only, then sets the
                        // inserted row as the phone's default ringtone.
                        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, artist);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.Audio.Media.ARTIST, artist);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                        Uri newUri = getContentResolver().insert(uri, values);
                        RingtoneManager.setActualDefaultRingtoneUri(californication.this, RingtoneManager.TYPE_RINGTONE, newUri);
                    } else {
     	                Log.e(TAG, "Create dir in sdcard failed");
     	                throw new IOException("Create dir in sdcard failed");
                    }
                } catch (Exception ignore){} finally {
                    // A second close after success is harmless; after a failure these close
                    // whatever had been opened.
                    try { if (bout != null) bout.close(); } catch (Exception ignore){}
                    try { if (getit != null) getit.close(); } catch (Exception ignore){}
                    // bout is set only once the output file was opened, so only a partial file
                    // created by this run is deleted.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Final copy captured by the UI-thread Runnable to choose the success or failure
                // toast.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    public void run() {
                    	try {
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch(Exception ignore){}
                    }
                });
            } 
        }.start();
    }
}
