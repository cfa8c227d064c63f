/*
 * A full-screen theme page for one show: listen streams its song, bio shows an HTML summary and
 * image, download saves the song as the default ringtone, watch opens saintwatch, and stop halts
 * playback. The per-show strings are kept in fields, and the handlers read them. The field mp is
 * the one player shared by the buttons and lifecycle methods. Streaming and saving run on worker
 * threads behind a ProgressDialog and report through runOnUiThread. Saving runs directly when
 * storage permission is held, and otherwise after requestPerms and onRequestPermissionsResult.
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

public class saint extends Activity {
	
	/**
	 * The file name must match the last part of ringtonePath. The download writes to
	 * ringtonePath, but the media store entry is built from this name.
	 */
	String song = "saint.mp3";
    /**
     * Drawable name resolved at runtime by getIdentifier in the bio dialog; a name with no
     * matching drawable resolves to 0.
     */
    String IMGNAME = "saint";
    /**
     * Address saveringtone downloads; audioUri rebuilds it from the host and song, so the two
     * agree only while song matches audioUrl's last segment.
     */
    String audioUrl = "http://media.example/saint.mp3";
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/saint.mp3";
    /**
     * Used as the dialog title and as both title and artist of the media store entry.
     */
    String artist = "The Saint";
    /**
     * HTML shown through Html.fromHtml, where b is bold, br a line break and &nbsp; a non-breaking
     * space.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1962 <br><br><b>Last Episode:</b> &nbsp;1969<br><br><b>Summary:</b>&nbsp; Simon Templar, a wealthy adventurer known as The Saint, travels around the world in his yellow Volvo.";
    /**
     * Null until a load succeeds and after onDestroy; written only on the UI thread, so no locking
     * is needed.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    Uri audioUri = Uri.parse("http://media.example/" + song);

@Override
public void onBackPressed() {
    // Stops the player, then replaces this screen with sixty rather than returning to the screen
    // below in the task.
    if (mp != null) {mp.stop();}
	Intent myIntent = new Intent(this, sixty.class);
	finish();
	startActivityForResult(myIntent, 0);	
	}
@Override
protected void onResume() {
	super.onResume();
	// Cleared before the check so a load finishing later starts immediately.
	paused = false;
	// held is set only right after a player is stored in mp during a pause, so this starts that
	// waiting player.
	if (held) { held = false; mp.start(); }
}

@Override
protected void onPause() {
	super.onPause();
	// Tells the load callback to hold a finished player instead of starting it.
	paused = true;
    // Stopped rather than paused; the next listen tap builds a new player.
    if (mp != null) {mp.stop();}
}
@Override
protected void onDestroy() {
    // Released before super.onDestroy; a load still in flight is freed by its own callback through
    // isDestroyed.
    if (mp != null) {mp.release(); mp = null;}
	super.onDestroy();
}
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
// requestFeature must come before setContentView adds content.
getWindow().requestFeature(Window.FEATURE_NO_TITLE);
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
setContentView(R.layout.tvshows);

Button listen= findViewById(R.id.listen);
listen.setOnClickListener(new OnClickListener(){

    @Override
    public void onClick(View v) {
			   // Frees any earlier player so it stops before a new one loads.
			   if (mp != null) {mp.stop(); mp.release(); mp = null;};
			Log.d("MP", "ONCLICK");
			final ProgressDialog myPD = ProgressDialog.show(saint.this, "Please wait...", "Loading the media file...", true);
		    
			
             // create prepares synchronously, network included, so it runs on this worker thread.
             new Thread() {

    		       @SuppressWarnings("unused")
    			   public void run() {
    		    	   MediaPlayer created = null;
    		    	   try{
    		    		   Log.d("MP", "STARTING");
    		    		   // create returns null on failure; the user is told once the dialog
    		    		   // is dismissed.
    		    		   created = MediaPlayer.create(saint.this, audioUri); 
    		    	   }
    		    	   catch (Exception e) { }
    		    	   // Captured by the Runnable; null stands for an exception or a null return
    		    	   // from create.
    		    	   final MediaPlayer player = created;
    		    	  
    		    	   saint.this.runOnUiThread(new Runnable() {
    		       public void run() {
    		    	   try{
  			         // A failing dismiss is ignored so the result is still handled.
  			         myPD.dismiss(); }
             catch (Exception e1) { }
             // A null player gets a toast; a destroyed screen releases the player because
             // onDestroy already ran; otherwise it is stored and started, or held if paused.
             // Example: pressing home mid-load sets held, and onResume starts it.
             if (player == null) {Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();}
             else if (isDestroyed()) {player.release();}
             else {mp = player; if (paused) held = true; else mp.start(); Log.d("MP", "STARTED");}
                  }
    		   });
            }
         }.start();   
 }});

Button bio = findViewById(R.id.bio);
// A fresh dialog is built per tap from the message layout and filled from artist, biodescription
// and IMGNAME.
bio.setOnClickListener(new OnClickListener(){

    @Override
public void onClick(View v) {        
        // Dialog code here
        final Dialog dialog = new Dialog(saint.this);

        dialog.setContentView(R.layout.message); // custom dialog for about menu
        dialog.setTitle(artist);

        TextView text = dialog.findViewById(R.id.text);
        CharSequence styledText = Html.fromHtml(biodescription);
        text.setText(styledText);
        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));

        dialog.show();
        
        // dialog code ends
    }
});
Button download = findViewById(R.id.download);
// The permission is checked each tap; when it is missing, the save continues from
// onRequestPermissionsResult once granted.
download.setOnClickListener(new OnClickListener() {    
    @Override
    public void onClick(View v) {
    		if (hasPermissions()) {
				saveringtone();
    		}
			else {
				requestPerms();
			}
		}});

Button watch = findViewById(R.id.watch);
watch.setOnClickListener(new OnClickListener(){

    @Override
public void onClick(View v) {        
        // This screen finishes, so playback stops first; back on saintwatch starts a new instance
        // here.
        if (mp != null) {mp.stop();};
    	Intent myIntent = new Intent(v.getContext(), saintwatch.class);
    	finish();
    	startActivityForResult(myIntent, 0);
    }
});
Button stop = findViewById(R.id.stop);
stop.setOnClickListener(new OnClickListener() {

@Override
public void onClick(View v) 
	{ 
		// Stops without releasing; null covers taps before any load.
		if (mp != null) {
			mp.stop();
		}
	}
});
}

/**
 * True only if every listed permission is granted; the loop exits at the first missing one, and an
 * empty list would give false.
 */
private boolean hasPermissions() {
	boolean proceed = false;
	String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	for (String perms : permissions) {
		if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
			proceed=false;
			break;
			}
		else 
			proceed=true;
		}
	return proceed;
}
/**
 * Checked in onRequestPermissionsResult; other codes count as denied.
 */
private static final int PERMS_REQUEST_CODE = 123;
/**
 * Explains first and requests only on OK; requestPermissions exists from API level M, so older
 * devices get no request.
 */
private void requestPerms() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	    		
	    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
	    			requestPermissions(permissions, PERMS_REQUEST_CODE);
	    		}
	    	}
	    })

	    .setNegativeButton(" ", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		//Do nothing...
	    	}
	    });
	builder.show();
}

	@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	// No results at all counts as denied.
	boolean permissionsAllowed = grantResults.length > 0;
	
	switch (requestCode) {
		case PERMS_REQUEST_CODE: {
			for (int res : grantResults) {
				// Logical AND across results: {GRANTED, GRANTED} gives true, and any DENIED gives
				// false.
				permissionsAllowed = permissionsAllowed && (res == PackageManager.PERMISSION_GRANTED);
			}
		} break;
		
		default: {
			permissionsAllowed = false;
		} break;
	}
	
	if (permissionsAllowed) {
		// Resumes the save that triggered the request.
		saveringtone();
	}
	else {    		
		// The toast shows only while a rationale is still due; after "don't ask again" the denial
		// is silent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
		}
	}
}
	
	protected static final String TAG = null;
	/**
	 * Downloads audioUrl to ringtonePath, registers the file as a ringtone and makes it the
	 * default, on a background thread.
	 */
	private void saveringtone()
	{
// Playback stops first so the download does not run under a playing player.
if (mp != null) {mp.stop();}
				Log.d("MP", "ONCLICK");
    			        		       final ProgressDialog myPD = ProgressDialog.show(saint.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
    		    	        		   //Creating a child thread
    		    	        		   new Thread() {

    		    	        		       // Runs the copy and the media store work off the UI
    		    	        		       // thread; the outcome reaches the UI only through the
    		    	        		       // callback at the end.
    		    	        		       public void run() {
    		    	        		    	   BufferedInputStream getit = null;
    		    	        		    	   BufferedOutputStream bout = null;
    		    	        		    	   boolean saved = false;
    		    	        		    	   try{
    		    		    	               // Parent folder of ringtonePath. Change the two
    		    		    	               // together.
    		    		    	               File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
    		    		    	            
    		    		    	               if (!sddir.exists()) { // if the location doesn't exist,
    		    		    	                  // If the folder cannot be made, the thread throws,
    		    		    	                  // so the progress dialog is still dismissed.
    		    		    	                  if (!sddir.mkdirs()) {
    		    		    	                      Log.e(TAG, "Create dir in sdcard failed");
    		    		    	                        throw new IOException("Create dir in sdcard failed");
    		    		    	               }
    		    		    	               }
    		    		    	               
    		    		    	               URL u = new URL(audioUrl);
    			    		    	           getit = new BufferedInputStream(u.openStream());
    			    		    	           // ringtonePath's folder is created above, so opening
    			    		    	           // it fails only for other reasons, such as
    			    		    	           // permission or storage state.
    			    		    	           final FileOutputStream saveit = new FileOutputStream(ringtonePath);
    			    		    	           bout = new BufferedOutputStream(saveit, 1024);
    			    		    	           byte data[] = new byte[1024];
    			    		    	           // Reads of up to 1024 bytes; exactly the count read
    			    		    	           // is written, so a last read of 300 writes 300, and
    			    		    	           // -1 ends the copy.
    			    		    	           int readed = getit.read(data,0,1024);
    			    		    	           while(readed != -1) {
    			    		    	           bout.write(data, 0, readed);
    			    		    	           readed = getit.read(data,0,1024);
    			    		    	           }
    			    		    	           // Closing bout flushes the buffer before saved is
    			    		    	           // set; closing saveit again afterwards has no
    			    		    	           // effect.
    			    		    	           bout.close();
    			    		    	           getit.close();
    			    		    	           saveit.close();
    			    		    	           // Success is fixed here, before registration, so a
    			    		    	           // failed insert or default change still reports
    			    		    	           // saved.
    			    		    	           saved = true;
    		    				    	               
    		    				    	                // Built from the fixed folder and song, not from
    		    				    	                // ringtonePath, which is why song must name the
    		    				    	                // written file.
    		    				    	                File yourFile = new File("/storage/emulated/0/Download/audio/ringtones", song);
    		    				    	                ContentValues values = new ContentValues();
    		    				    	                values.put(MediaStore.MediaColumns.DATA, yourFile.getAbsolutePath());
    		    				    	                values.put(MediaStore.MediaColumns.TITLE, artist);
    		    				    	                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
    		    				    	                values.put(MediaStore.Audio.Media.ARTIST, artist);
    		    				    	                // Flagged as a ringtone only, so it does not appear
    		    				    	                // in the music, notification or alarm lists.
    		    				    	                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    		    				    	                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    		    				    	                values.put(MediaStore.Audio.Media.IS_ALARM, false);
    		    				    	                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

    		    				    	                //Insert it into the database
    		    				    	                Uri uri = MediaStore.Audio.Media.getContentUriForPath(yourFile.getAbsolutePath());
    		    				    	                // getContentUriForPath picks the external or
    		    				    	                // internal audio table from the file path.
    		    				    	                Uri newUri = getContentResolver().insert(uri, values);
    		    				    	            
    		    				    	                // Sets the entry that insert returned as the default
    		    				    	                // phone ringtone.
    		    				    	                RingtoneManager.setActualDefaultRingtoneUri(saint.this, RingtoneManager.TYPE_RINGTONE, newUri);
    		    		    	        		    	   }
    		    	        		    	catch (Exception e) { }
    		    	        		    	finally {
    		    	        		    	   // Closes streams a failure left open; repeat closes
    		    	        		    	   // after success have no effect.
    		    	        		    	   try { if (bout != null) bout.close(); } catch (Exception e) { }
    		    	        		    	   try { if (getit != null) getit.close(); } catch (Exception e) { }
    		    	        		    	   // Deletes only a partially written file: the output
    		    	        		    	   // had been opened but the copy never completed.
    		    	        		    	   if (!saved && bout != null) new File(ringtonePath).delete();
    		    	        		    	}
    		    	        		    	   final boolean ok = saved;
    		    	        		    	  
    		    	        		    	   saint.this.runOnUiThread(new Runnable() {
    		    	        		       public void run() {
    	    		    	        		    	   try{
    		    	                          myPD.dismiss();
    		    	                          // Reports whether the file copy finished.
    		    	                          Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show(); 
    			    	        		    	   }
    	    		    	        		    	catch (Exception e1) { }}
    			    	        		   });
    		    	        		   }
    		    	        		}.start();
    		    	        		
	}
}
