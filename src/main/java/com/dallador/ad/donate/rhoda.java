/*
 * Show screen for one TV theme: it streams the theme tune, shows an HTML bio with an image, saves
 * the tune as the default ringtone, and opens a video screen. Listen creates a MediaPlayer on a
 * worker thread and passes it to the UI thread, where it becomes mp; paused and held postpone
 * starting a player that arrives while the screen is hidden. Download runs through hasPermissions,
 * then either saveringtone or requestPerms, and onRequestPermissionsResult calls saveringtone once
 * the storage permission is granted. saveringtone copies audioUrl to ringtonePath on a worker
 * thread, registers it with MediaStore as the default ringtone and shows a toast with the outcome.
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

public class rhoda extends Activity {
	protected static final String TAG = null;
	/**
	 * MediaPlayer.create streams this when Listen is tapped; audioUrl repeats the same address for
	 * the download, so edits must keep both the same.
	 */
	Uri audioUri = Uri.parse("http://media.example/rhoda.mp3");

	/**
	 * File name that MediaStore registers in the ringtones directory; it must equal the last
	 * segment of ringtonePath, because bytes go to ringtonePath and registration uses this name.
	 */
	String song 				= "rhoda.mp3";

	/**
	 * Resolved by name as a drawable each time the bio dialog opens, so it must match a drawable
	 * resource exactly.
	 */
	String IMGNAME 				= "rhoda";
	String audioUrl 		= "http://media.example/rhoda.mp3";
	String ringtonePath 		= "/storage/emulated/0/Download/audio/ringtones/rhoda.mp3";
	/**
	 * Serves as the bio dialog title and as the TITLE and ARTIST of the MediaStore entry.
	 */
	String artist 				= "Rhoda";
	/**
	 * Passed through Html.fromHtml, so b, br and nbsp become bold text, line breaks and spaces;
	 * the string is joined at compile time from its parts.
	 */
	String biodescription 		= "<b>First Aired:</b>&nbsp; 1974 <br><br><b>Last Episode:</b> &nbsp;1978<br><br><b>Summary:</b>&nbsp; After " +
				"spending several years in her young adult life in Minneapolis but with her brash Bronx " +
				"Jewish upbringing in tow and with its associated sarcasm, artistically inclined Rhoda Morgenstern " +
				"returns to her hometown of New York City to begin life anew. She continues her navigation of searching for true " +
				"love, initially with Joe Girard, the owner of his own wrecking company, he being the original reason she decided to " +
				"move back to New York to begin with. Her relationships with Joe and with other men are an evolution to often being " +
				"the pursued from what was a self-perception of being the overweight ugly duckling always doing the pursuing and mostly " +
				"of undesirable men who she felt were the only people she could pursue. She also tries to find her place in the working " +
				"world, doing something using her artistic abilities honed in art school such as the window dressing work she did in Minneapolis. " +
				"Through it all, she reestablishes a day-to-day relationship with her family: her overbearing and diminutive mother, Ida; her often " +
				"over-supportive father, Martin; and her baby sister Brenda, whose evolution as a human almost mirrors Rhoda's own when Rhoda was Brenda's age.";
    
    /**
     * Touched only on the UI thread: lifecycle callbacks, click handlers and the runOnUiThread
     * block; the loader thread keeps its player in a local until the handover.
     */
    MediaPlayer mp 						= null; 
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
	
    /**
     * Playback stops here without a release; finish triggers onDestroy, which releases mp. A new
     * seventythree screen then replaces this one.
     */
    @Override
    public void onBackPressed() {
    	//if we were playing media, stop it...
        if (mp != null) {
        	mp.stop();             
        }                
        
        //goto previous activity
        Intent intent = new Intent(rhoda.this, seventythree.class);
		finish();
		startActivityForResult(intent, 0);  
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	paused = false;
    	// held is only ever set right after mp gets a loaded player; clearing it first keeps a
    	// later resume from starting the player again.
    	if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Marked before stopping so that a load finishing while hidden sets held instead of
    	// starting playback.
    	paused = true;
    	//if we were playing media, stop it...
        if (mp != null) {
        	mp.stop();             
        }                
    }
    
    @Override
    protected void onDestroy() {
        if (mp != null) {
        	// After release, mp is cleared so nothing on this screen uses the freed player; an
        	// unfinished load checks isDestroyed and frees its own.
        	mp.release();
        	mp = null;
        }
    	super.onDestroy();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.tvshows);
		// All five buttons (Listen, Bio, Download, Watch, Stop) are looked up in the tvshows
		// layout.
		Button listen = findViewById(R.id.listen);
		listen.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
		    	//if we were playing media, stop it...
                if (mp != null) {
        			// Any existing player is released before the new load, so the old one is freed
        			// before mp is replaced.
        			mp.release();
        			mp = null;
        		}                
        		
        		Log.d("MP","ONCLICK");
        		// The indeterminate dialog stays up while the stream prepares and is dismissed in
        		// the UI callback on success or failure alike.
        		final ProgressDialog myPD = ProgressDialog.show(rhoda.this, "Please wait...","Loading the media file...", true);

        		// MediaPlayer.create blocks while it prepares the stream, so it runs off the UI
        		// thread.
        		new Thread() 
        		{
        			public void run() 
        			{
        				MediaPlayer created = null;
        				try
        				{
        					Log.d("MP","STARTING");
        					// create gives null when preparation fails.
        					created = MediaPlayer.create(rhoda.this, audioUri);
        				}
        				catch (Exception e) { }
        				// A final copy for the Runnable to capture; if create threw, it stays null
        				// and the same failure toast is shown.
        				final MediaPlayer player = created;

        				runOnUiThread(new Runnable() 
        				{
        					public void run() 
        					{
        						try 
        						{ 
        							// Guarded because the screen may have been left, and its
        							// dialog window removed, while loading.
        							myPD.dismiss(); 
        						} 
        						catch (Exception e) { }
        						if (player == null)
        						{
        							Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
        						}
        						else if (isDestroyed())
        						{
        							// onDestroy has already run, so the player is freed here
        							// rather than kept in mp.
        							player.release();
        						}
        						else
        						{
        							mp = player;
        							// Example: Listen is tapped and the user opens another app
        							// before loading ends; paused is true, held becomes true, and
        							// onResume starts the player on return.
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
        		// Each tap builds a new dialog; no reference to it is kept after show.
        		Dialog dialog = new Dialog(rhoda.this);
        		dialog.setContentView(R.layout.message);
        		dialog.setTitle(artist);
        		TextView text 		= dialog.findViewById(R.id.text);
        		CharSequence styledText = Html.fromHtml(biodescription);
        		text.setText(styledText);
        		ImageView image 	= dialog.findViewById(R.id.image);
        		// getIdentifier finds the drawable by name at runtime and returns 0 if no drawable
        		// has that name.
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
        		// If write access is already held the save begins immediately; otherwise the
        		// explanation dialog leads to the system prompt, whose answer reaches
        		// onRequestPermissionsResult.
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
        			// Stopped only; finish below leads to onDestroy, which releases the player.
        			mp.stop();             
        		}                
            	
            	//goto watch activity
                Intent myIntent = new Intent(view.getContext(), rhodawatch.class);
        		// This screen finishes before the video screen starts, and that screen's back
        		// handler opens a new one.
        		rhoda.this.finish();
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
        			// mp stays set after stop; tapping Listen again releases it and prepares a new
        			// player.
        			mp.stop();             
        		}                
            }
        });
	}//onCreate
	
    //permissions stuff
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Returns false as soon as a listed permission is not granted; the list holds only the storage
     * permission, so true means write access is held.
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
        // An explanation is shown first; the system prompt appears only after OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(rhoda.this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
        		.setPositiveButton("OK", new	DialogInterface.OnClickListener()
        				{
				             public void onClick(DialogInterface dialog, int id)
				             {
				            	 String[] permissions = new String[]	{
				            			 android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        										};
				            	 // Runtime permission prompts exist only on API 23 and later;
				            	 // below that, OK just closes the dialog.
				            	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				            		 requestPermissions(permissions, PERMS_REQUEST_CODE);
				             }
        				}
        		)
               .setNegativeButton(" ", new	DialogInterface.OnClickListener()
               		{
		                     // Only closes the dialog; no save happens and no permission result is
		                     // delivered.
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
        // Initialised to false when empty, so a cancelled request, which arrives with an empty
        // grantResults, is treated as denied.
        boolean allowed = grantResults.length > 0;
        // Only code 123 from requestPerms is honoured; any other request code sets allowed to
        // false.
        switch (requestCode)
        {
            case PERMS_REQUEST_CODE:
                // Each result is ANDed into allowed, so a single denial yields false; for example,
                // [GRANTED] yields true and [DENIED] yields false.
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
                // This check returns false after the user picks "don't ask again", so that denial
                // shows no toast.
                if(shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(rhoda.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called on the UI thread from the Download click or the permission callback; it stops
     * playback, shows a progress dialog and hands the download and registration to a worker
     * thread.
     */
    private void saveringtone()
    {
    	//saves ringtone
                
         //if we were playing media, stop it...
        if (mp != null) {
			mp.stop();             
		}                
		
		Log.d("MP","ONCLICK");
		                                                     
		final ProgressDialog myPD = ProgressDialog.show(rhoda.this, "Please wait...","Saving your ringtone, go to phone settings to set it....", true);

		new Thread() 
		{
			public void run() 
			{
				BufferedInputStream getit = null;
				BufferedOutputStream bout = null;
				// Turns true only after the whole file is written and closed; it picks the toast
				// text and decides whether the partial file is removed.
				boolean saved = false;
				try
				{  //download the file to phone  into /storage/emulated/0/Download/audio/ringtones/
					
					// Create dir into /storage/emulated/0/Download/audio/ringtones/
					File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
					if  (!sddir.exists()) 
					{
						// mkdirs builds any missing parent directories too. On failure the exception
						// skips the download.
						if ( !sddir.mkdirs() )
						{
							Log.e(TAG, "Create dir in sdcard failed");
							throw new IOException("Create dir in sdcard failed");
						}
					}
  
					// Any exception here or during the copy skips to the catch with saved still
					// false.
					getit = new BufferedInputStream(new URL(audioUrl).openStream());
					// Creating the FileOutputStream makes or truncates the file at ringtonePath
					// inside the directory ensured above.
					FileOutputStream saveit = new FileOutputStream(ringtonePath);
					bout = new BufferedOutputStream(saveit,1024);
					byte data[] = new byte[1024];
					// Reads blocks of up to 1024 bytes until -1 marks the end; for example, 2100
					// bytes might come as 1024, 1024 and 52, each written with the count actually
					// read.
					int readed = getit.read(data,0,1024);
					while(readed != -1)
					{
						bout.write(data,0,readed);
						readed = getit.read(data,0,1024);
					}
					// Closing bout flushes its remaining buffered bytes into saveit before the
					// copy is marked complete.
					bout.close();
					getit.close();
					saveit.close();
					// After this the file is kept and the toast reports success, even if the
					// MediaStore steps below throw.
					saved = true;
               
					//register the file as a ringtone and set android default ringtone
					File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                                           
					ContentValues values = new ContentValues();
					// DATA is the absolute path; the IS_ flags below register the file as a
					// ringtone only, not as notification, alarm or music.
					values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, artist);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
							
					// getContentUriForPath chooses the MediaStore audio table for the volume that
					// holds this path.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					Uri newUri = rhoda.this.getContentResolver().insert(uri, values);

					// Sets the newly inserted MediaStore entry as the device's default phone
					// ringtone.
					RingtoneManager.setActualDefaultRingtoneUri(rhoda.this,RingtoneManager.TYPE_RINGTONE,  newUri);    
				}
				catch (Exception e) { }
				finally
				{
					try { if (bout != null) bout.close(); } catch (Exception e) { }
					try { if (getit != null) getit.close(); } catch (Exception e) { }
					// The partial file is deleted only when the copy failed after the output
					// stream was opened; failures earlier, such as mkdirs or opening the URL,
					// leave no file behind.
					if (!saved && bout != null) new File(ringtonePath).delete();
				}
				// Copied to a final local so the UI-thread Runnable can read it; it alone decides
				// which message is shown.
				final boolean ok = saved;
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						try 
						{ 
							// The dismiss and the toast share one try, so an exception from
							// dismiss skips the toast as well.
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
