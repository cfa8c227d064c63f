/*
 * Show screen for one TV theme: it streams the theme tune, shows a bio dialog, saves the tune as
 * the device's default ringtone, and hands off to a video screen. Listen builds a MediaPlayer on a
 * worker thread and passes it back to the UI thread, where it becomes mp; paused and held let
 * onResume start a player that finished loading during a pause. Download checks hasPermissions and
 * then either calls saveringtone at once or shows requestPerms, whose system result reaches
 * onRequestPermissionsResult and calls saveringtone when granted. saveringtone downloads audioUrl
 * to ringtonePath on a worker thread, registers the file with MediaStore and reports the outcome
 * by toast.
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

public class reddwarf extends Activity {
	protected static final String TAG = null;
	/**
	 * Streamed by MediaPlayer.create when Listen is tapped; audioUrl holds the same address as a
	 * String for the download, so the two must change together.
	 */
	Uri audioUri = Uri.parse("http://media.example/reddwarf.mp3");

	/**
	 * Name of the file under the ringtones directory that MediaStore registers; it must match the
	 * last segment of ringtonePath, because the bytes are written to ringtonePath but registered
	 * under this name.
	 */
	String song 				= "reddwarf.mp3";

	/**
	 * Looked up by name as a drawable at runtime in the bio dialog, so it must match a drawable
	 * resource name exactly.
	 */
	String IMGNAME 				= "reddwarf";
	String audioUrl 		= "http://media.example/reddwarf.mp3";
	String ringtonePath 		= "/storage/emulated/0/Download/audio/ringtones/reddwarf.mp3";
	/**
	 * Used as the bio dialog title and as both TITLE and ARTIST of the saved ringtone's MediaStore
	 * entry.
	 */
	String artist 				= "Red Dwarf";
	/**
	 * Rendered by Html.fromHtml, so the b, br and nbsp markup shows as bold text, line breaks and
	 * spaces in the bio dialog.
	 */
	String biodescription 		= "<b>First Aired:</b>&nbsp; 1988 <br><br><b>Last Episode:</b> &nbsp;Unknown<br><br><b>Summary:</b>&nbsp; The adventures of the last human alive and his friends, stranded three million years into deep space on the mining ship Red Dwarf.";
    
    /**
     * Read and written only on the UI thread, from the lifecycle methods, the click handlers and
     * the runOnUiThread callback; the loader thread works on its own local until it hands the
     * player over.
     */
    MediaPlayer mp 						= null; 
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
	
    /**
     * Playback is stopped but not released here; finish leads to onDestroy, which releases it. A
     * new eightythree screen is then started in place of this one.
     */
    @Override
    public void onBackPressed() {
    	//if we were playing media, stop it...
        if (mp != null) {
        	mp.stop();             
        }                
        
        //goto previous activity
        Intent intent = new Intent(reddwarf.this, eightythree.class);
		finish();
		startActivityForResult(intent, 0);  
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	paused = false;
    	// held is set only right after mp receives a loaded player, and clearing it first means a
    	// later resume does not start the player again.
    	if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Set before stopping, so a load that completes while the screen is hidden parks its
    	// player through held instead of playing.
    	paused = true;
    	//if we were playing media, stop it...
        if (mp != null) {
        	mp.stop();             
        }                
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
        	// Clearing mp after release stops later code on this screen from touching the freed
        	// player; a load still running checks isDestroyed and frees its own player.
        	mp.release();
        	mp = null;
        }
        super.onDestroy();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the layout is set
		// only after the title is removed and full screen is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.tvshows);
		// The Listen, Bio, Download, Watch and Stop buttons all come from the tvshows layout.
		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
		    	//if we were playing media, stop it...
                if (mp != null) {
        			mp.stop();             
        			// The previous player is stopped and released before a new load, so mp never
        			// keeps a player that nothing refers to any more.
        			mp.release();
        			mp = null;
        		}                
        		
        		Log.d("MP","ONCLICK");
        		// The indeterminate dialog covers the screen while the stream prepares; the UI
        		// callback dismisses it whether or not loading worked.
        		final ProgressDialog myPD = ProgressDialog.show(reddwarf.this, "Please wait...","Loading the media file...", true);

        		// MediaPlayer.create prepares the stream synchronously, so it runs on a worker
        		// thread to keep the UI thread free.
        		new Thread() 
        		{
        			public void run() 
        			{
        				MediaPlayer created = null;
        				try
        				{
        					Log.d("MP","STARTING");
        					// create returns null when the stream cannot be prepared, and the
        					// user is then told.
        					created = MediaPlayer.create(reddwarf.this, audioUri);
        				}
        				catch (Exception e) { }
        				// Copied to a final local so the UI-thread Runnable can capture it; an
        				// exception from create leaves it null and takes the same path as a null
        				// result.
        				final MediaPlayer player = created;

        				runOnUiThread(new Runnable() 
        				{
        					public void run() 
        					{
        						try 
        						{ 
        							// Guarded because the dialog's window may already be gone if
        							// the screen was left during the load.
        							myPD.dismiss(); 
        						} 
        						catch (Exception e) { }
        						if (player == null)
        						{
        							Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
        						}
        						else if (isDestroyed())
        						{
        							// onDestroy has already run, so the new player is freed here
        							// rather than stored in mp.
        							player.release();
        						}
        						else
        						{
        							mp = player;
        							// Example: the user taps Listen, then switches to another app
        							// before loading ends; paused is true, so held is set, and
        							// onResume later calls start.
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
        bio.setOnClickListener(new OnClickListener() 
        {  	
        	public void onClick(View view) 
        	{
        		// A new dialog is built on each tap, and nothing keeps a reference to it after
        		// show.
        		Dialog dialog = new Dialog(reddwarf.this);
        		dialog.setContentView(R.layout.message);
        		dialog.setTitle(artist);
        		TextView text 		= dialog.findViewById(R.id.text);
        		CharSequence styledText = Html.fromHtml(biodescription);
        		text.setText(styledText);
        		ImageView image 	= dialog.findViewById(R.id.image);
        		// getIdentifier resolves the drawable by name at runtime and returns 0 when no
        		// drawable has that name.
        		image.setImageResource(
        				getResources().getIdentifier(IMGNAME, "drawable", getPackageName())
        				);
        		dialog.show();	
        	}
        });  
    	
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() 
        {    	
        	public void onClick(View view) 
        	{
        		// With the permission already held the save starts at once; otherwise the
        		// explanation dialog leads to the system prompt, and onRequestPermissionsResult
        		// continues from there.
        		if (hasPermissions())
        		{
        			saveringtone();
        		}
        		else
        		{
        			requestPerms();
        		}
        	}
        });
    	
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() 
        {    	
        	public void onClick(View view) 
        	{
            	//if we were playing media, stop it...
                if (mp != null) {
        			// Stopped, not released; finish below leads to onDestroy, which releases it.
        			mp.stop();             
        		}                
            	
            	//goto watch activity
                Intent myIntent = new Intent(view.getContext(), reddwarfwatch.class);
        		// This screen is finished before the video screen opens, and that screen's back
        		// handler starts a fresh one.
        		reddwarf.this.finish();
        		startActivityForResult(myIntent, 0);
            }
        });
        
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() 
        {    	
        	public void onClick(View view) 
        	{
		    	//if we were playing media, stop it...
                if (mp != null) {
        			// Stopping without releasing leaves mp set; the next Listen releases it and
        			// loads a fresh player.
        			mp.stop();             
        		}                
            }
        });
	}//onCreate
	
    //permissions stuff
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Returns false at the first listed permission that is not granted; with only the storage
     * permission listed, true means write access is held.
     */
    private boolean hasPermissions()
    {
        int res = 0;
        //string array of permissions,
        String[] permissions = new String[]	{
        										android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        									};
        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }
    private void requestPerms()
    {
        // The explanation comes first, and only its OK button brings up the system permission
        // prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(reddwarf.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
        		.setPositiveButton("OK", new	DialogInterface.OnClickListener()
        				{
				             public void onClick(DialogInterface dialog, int id)
				             {
				            	 String[] permissions = new String[]	{
				            			 android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        										};
				            	 // The runtime prompt exists only on API 23 and later; on older
				            	 // versions OK closes the dialog and nothing more happens.
				            	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				            		 requestPermissions(permissions, PERMS_REQUEST_CODE);
				             }
        				}
        		)
               .setNegativeButton(" ", new	DialogInterface.OnClickListener()
               		{
		                     // This button only closes the dialog; no save runs and no permission
		                     // result follows.
		                     public void onClick(DialogInterface dialog, int id)
		                     {
		                         
		                     }
		                }
               );
        builder.show();
    }
           
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Starts false for an empty grantResults array, which the system passes when the request is
        // cancelled, so that counts as denied.
        boolean allowed = grantResults.length > 0;
        // Only request code 123 from requestPerms counts; any other code forces allowed to false.
        switch (requestCode)
        {
            case PERMS_REQUEST_CODE:
                // Every result is ANDed into allowed, so one denial makes it false; for example,
                // results [GRANTED] give true.
                for (int res : grantResults)
                {
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // unknown request code.
                allowed = false;
                break;
        }
        if (allowed)
        {
            //user granted all permissions we can perform our task.
        	//save ringtone.
        	saveringtone();
        }
        else
        {
            //we will give warning to user that they haven't granted permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The rationale check is false once the user has chosen not to be asked again, and
                // the denial then passes without a toast.
                if(shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(reddwarf.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs on the UI thread, called from the Download click or the permission callback; it stops
     * playback, shows a progress dialog and moves the network and file work onto a worker thread.
     */
    private void saveringtone()
    {
    	//saves ringtone
                
         //if we were playing media, stop it...
        if (mp != null) {
			mp.stop();             
		}                
		
		Log.d("MP","ONCLICK");
		                                                     
		final ProgressDialog myPD = ProgressDialog.show(reddwarf.this, "Please wait...","Saving your ringtone, go to phone settings to set it....", true);

		new Thread() 
		{
			public void run() 
			{
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				// Becomes true only after every byte is written and the streams are closed; it
				// chooses the final toast and decides whether the partial file is deleted.
				boolean saved = false;
				try
				{  //download the file to phone  into /storage/emulated/0/Download/audio/ringtones/
					
					// Create dir into /storage/emulated/0/Download/audio/ringtones/
					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
					if  (!sddir.exists()) 
					{
						// mkdirs also creates missing parents. Throwing here skips the rest of
						// the try.
						if ( !sddir.mkdirs() )
						{
							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}
  
					// An exception here or during the copy jumps to the catch with saved still
					// false.
					getit = new BufferedInputStream(new URL(audioUrl).openStream());
					// Opening the FileOutputStream creates or truncates the file at ringtonePath,
					// inside the directory made above.
					FileOutputStream saveit = new FileOutputStream(ringtonePath);
					bout = new BufferedOutputStream(saveit,1024);
					byte data[] = new byte[1024];
					// Copies blocks of up to 1024 bytes until read returns -1; for example, a
					// 2500-byte stream might arrive as 1024, 1024 and 452 bytes, each written with
					// its actual count.
					int readed = getit.read(data,0,1024);
					while(readed != -1)
					{
						bout.write(data,0,readed);
						readed = getit.read(data,0,1024);
					}
					// Closing bout flushes its buffer into saveit before saved is set.
					bout.close();
					getit.close();
					saveit.close();
					// From here on the file is kept and the user is told it was saved, even if the
					// MediaStore steps below throw.
					saved = true;
               
					//register the file as a ringtone and set android default ringtone
					File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                                           
					ContentValues values = new ContentValues();
					// DATA holds the absolute path; the IS_ flags below mark the entry as a
					// ringtone only, not as notification, alarm or music.
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
							
					// getContentUriForPath picks the MediaStore audio table for the storage volume
					// that holds the path.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					Uri newUri = reddwarf.this.getContentResolver().insert(uri, values);

					// Makes the newly inserted entry the device's default phone ringtone.
					RingtoneManager.setActualDefaultRingtoneUri(reddwarf.this,RingtoneManager.TYPE_RINGTONE,  newUri);    
				}
				catch (Exception e) { }
				finally
				{
					try { if (bout != null) bout.close(); } catch (Exception e) { }
					try { if (getit != null) getit.close(); } catch (Exception e) { }
					// The partial file is deleted only if the copy failed after the output stream
					// was opened; a failure before that, such as mkdirs or opening the network
					// stream, leaves nothing to remove.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				// Copied to a final local for the UI-thread Runnable; the toast text depends only
				// on it.
				final boolean ok = saved;
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						try 
						{ 
							// dismiss and the toast share one try, so an exception from dismiss
							// also skips the toast.
							myPD.dismiss(); 
	        				Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in "
	        						+ "your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();}
						catch (Exception e) {}
					}
				});
			}
		}.start();
    }
}
