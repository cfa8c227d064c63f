/*
 * Runs one show's theme screen, built in onCreate from five buttons that listen, show a bio, save
 * a ringtone, open the video and stop playback, all sharing the one MediaPlayer held in mp.
 * Listening prepares a new player on a worker thread and hands it to the UI thread, where the
 * paused and held flags defer playback to onResume if the screen is not in front. Saving first
 * checks the storage permission; if it is missing, requestPerms asks for it and
 * onRequestPermissionsResult calls saveringtone once it is granted. saveringtone copies audioUrl
 * to ringtonePath on a worker thread, registers the file with the media store, makes it the
 * default ringtone and reports the outcome on the UI thread. Back and watch both finish this
 * screen before starting the next one.
 */
package com.dallador.ad.donate;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

/**
 * Screen for one show's theme. It plays the audio from audioUri, shows a bio dialog, saves the
 * audio as the device ringtone and opens the matching video screen. The fields below fix which
 * show it is.
 */
public class inspectorgadget extends Activity {
	
	/**
	 * Used only as the log tag when saveringtone cannot create the ringtone directory.
	 */
	protected static final String TAG = null;
	/**
	 * audioUri and audioUrl name the same file. The first is streamed for listening and the
	 * second is downloaded by saveringtone.
	 */
	Uri audioUri = Uri.parse("http://media.example/inspectorgadget.mp3");
	/**
	 * Joined to the ringtone directory to build the path written to the media store, so it must
	 * equal the last segment of ringtonePath for that entry to point at the file actually
	 * downloaded.
	 */
	String song = "inspectorgadget.mp3";
	/**
	 * Looked up at runtime by name as a drawable resource for the bio dialog image; if no drawable
	 * has this name the lookup yields 0.
	 */
	String IMGNAME = "inspectorgadget";
	String audioUrl = "http://media.example/inspectorgadget.mp3";
	/**
	 * Target file of the download; saveringtone creates its directory when absent and deletes this
	 * file if the copy fails partway.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/inspectorgadget.mp3";
	/**
	 * Serves as the bio dialog title and as both the title and artist columns of the media store
	 * entry.
	 */
	String artist = "Inspector Gadget";
	/**
	 * HTML passed through Html.fromHtml, so the b and br tags become bold text and line breaks in
	 * the bio dialog.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1983 <br><br><b>Last Episode:</b> &nbsp;1986<br><br><b>Summary:</b>&nbsp; A bumbling bionic police inspector stumbles about on his cases, while his niece and dog secretly do the real investigative work.";
	/**
	 * Assigned and read on the UI thread. It stays null until the
	 * first listen tap.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	
    /**
     * finish runs before the new activity starts, so this screen leaves the back stack; the
     * request code is not read anywhere in this class.
     */
    @Override
   	public void onBackPressed()
    {
    	// mp is null until a load succeeds, and again after onDestroy or while a new listen tap is
    	// loading.
    	if (mp != null)
        {
        	mp.stop();
        }
	    Intent myIntent = new Intent (inspectorgadget.this, eighty.class);
	    int code=0;
	    finish();
	    startActivityForResult(myIntent, code);
	   
    }
    
    /**
     * Clearing paused lets later loads start at once, and a player that finished loading while the
     * screen was hidden starts now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only in the branch that has just stored a non-null player in mp.
        if (held) { held = false; mp.start(); }
    }

    /**
     * Setting paused makes a load that completes in the background wait in held instead of playing
     * behind another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
		if (mp != null)
        {
        	mp.stop();
        }
    } 

    /**
     * Frees the player's native resources; a load still running at this point is caught by the
     * isDestroyed check in the listen callback, which releases that player instead.
     */
    @Override
    protected void onDestroy() {
        if (mp != null)
        {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

	/**
	 * The window feature must be requested before setContentView, which is why the title and
	 * full-screen setup come first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The tvshows layout must contain the five button ids looked up below, or findViewById
		// returns null and the listener setup fails.
		setContentView(R.layout.tvshows);
		
	    Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {

            // Releasing any old player first means each tap loads the theme again from the start
            // and only one player is ever held in mp.
            public void onClick(View v) {
            	if (mp != null)
                {
                	mp.release();
                	mp = null;
                }
				
				Log.d("MP", "ONCLICK");
				// This is an indeterminate dialog. The worker thread dismisses it on the UI thread
				// whether or not the load succeeded.
				final ProgressDialog myPD = ProgressDialog.show(inspectorgadget.this, "Please wait...", "Loading the media file...", true);
				// MediaPlayer.create prepares the stream synchronously, which can block on the
				// network, so it runs here; mp itself is only assigned on the UI thread.
				new Thread() {
				public void run() {
				MediaPlayer created = null;
				try {
					Log.d("MP", "STARTING");
					// create returns null when preparation fails.
					created = MediaPlayer.create(inspectorgadget.this, audioUri);
				} 
				catch (Exception e) 
				{

				}
				// Final copy so the Runnable can capture it; it stays null when create threw or
				// returned null.
				final MediaPlayer player = created;
				runOnUiThread(new Runnable() {
					public void run() {
						try 
						{
							// Guarded so a failure while dismissing cannot stop the player from
							// being handled below.
							myPD.dismiss();
						} 
						catch (Exception e) 
						{

						}
						// Three outcomes: no player gives a toast, a destroyed activity gets the
						// player released because onDestroy has already run and will not see it,
						// and otherwise the player is kept.
						if (player == null) {
							Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
						} else if (isDestroyed()) {
							player.release();
						} else {
							mp = player;
							// While paused the start is left to onResume through held.
							if (paused) held = true; else mp.start();
							Log.d("MP", "STARTED");
						}
					}
				});   
				}
			}
            .start();
            }
        });
        
        // Each tap builds a fresh dialog from the message layout, filled from artist,
        // biodescription and IMGNAME.
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                    final Dialog dialog = new Dialog(inspectorgadget.this);
                    dialog.setContentView(R.layout.message);
                    dialog.setTitle(artist);
                    TextView text = dialog.findViewById(R.id.text);
                    Spanned styledText = Html.fromHtml(biodescription);
                    text.setText(styledText);
                    ImageView image = dialog.findViewById(R.id.image);
                    // getIdentifier resolves the drawable by its name at runtime and returns 0
                    // when none exists.
                    int imageResource = getResources().getIdentifier(IMGNAME, "drawable", getPackageName());
                    image.setImageResource(imageResource); 
                    dialog.show();
            }
       });
        
	    Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// With the permission granted the save starts now; otherwise the save continues
            	// from onRequestPermissionsResult after the user grants it.
            	if(hasPermissions()){
            		saveringtone();
				}else{
					requestPerms();
				}
            }
        });
        
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            // Start the video activity

            public void onClick(View V) {
            	// Playback stops before leaving; the player itself is released when this finished
            	// activity reaches onDestroy.
            	if (mp != null)
				{
                	mp.stop();
                }
            	    Intent myIntent = new Intent(V.getContext(), inspectorgadgetwatch.class);
            	    finish();
            	    startActivityForResult(myIntent, 0); 
            }
        });
        
        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
        		// Stops without releasing; the next listen tap releases this player and loads a
        		// new one.
        		if (mp != null)
                {
                	mp.stop();
                }
        	}
        });
	}

    /**
     * Returns false at the first permission not granted; the array holds only
     * WRITE_EXTERNAL_STORAGE, so the result reflects that one permission.
     */
    private boolean hasPermissions(){
        int res = 0;
        //string array of permissions,
        String[] permissions = new String[]{
                WRITE_EXTERNAL_STORAGE};

        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }
	/**
	 * Links the request made in requestPerms to the matching case in onRequestPermissionsResult;
	 * any other code is treated as denied.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

    //Prompts the user for permission to write to the device storage.
    private void requestPerms(){
        // The explanation appears first, and the system prompt is shown only after OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] permissions = new String[]{
                                WRITE_EXTERNAL_STORAGE};

                        // Activity.requestPermissions exists only from API 23 (M), the level where
                        // runtime permissions began.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions,PERMS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(" ", new DialogInterface.OnClickListener() {
                    // The blank-labelled negative button only closes the dialog, so no save
                    // happens.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Saves only if every result for PERMS_REQUEST_CODE was granted. An empty grantResults, as
     * after an interrupted request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults){
        // The loop ANDs each result into allowed; for example {PERMISSION_GRANTED} leaves it true,
        // while {PERMISSION_GRANTED, PERMISSION_DENIED} turns it false on the second entry.
        boolean allowed = grantResults.length > 0;
        switch (requestCode){
            case PERMS_REQUEST_CODE:
                for (int res : grantResults){
                    //if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                //unknown request code.
                allowed = false;
                break;
        }

        if (allowed){
            saveringtone();
        } else {
            // shouldShowRequestPermissionRationale is true only after a denial without the
            // do-not-ask-again choice, so after a permanent denial no toast appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE))
            {
                Toast.makeText(inspectorgadget.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
            }
        }
        return;
    }
	
	/**
	 * Called on the UI thread from the download click or the permission callback; it stops
	 * playback, shows the progress dialog and moves network and disk work to a worker thread.
	 */
	private void saveringtone() {
		if (mp != null)
		{
			mp.stop();
		}
		Log.d("MP", "ONCLICK");
		final ProgressDialog myPD = ProgressDialog.show(inspectorgadget.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
		new Thread()
	    {
	        public void run() 
	        {
		        	  BufferedInputStream getit = null;
		        	  BufferedOutputStream bout = null;
		        	  // Set true only after the copy finishes and the streams close; later media
		        	  // store or ringtone failures leave it true, so the final toast reports the
		        	  // copy alone.
		        	  boolean saved = false;
		        	  try
		        	  {
		        		  // Must match the prefix of ringtonePath and the parent directory used
		        		  // for k below.
		        		  File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

		        		  // mkdirs also creates missing parents; its failure throws into the
		        		  // catch, so no download starts.
		        		  if (!sddir.exists()) 
		        		  {
		        		     if (!sddir.mkdirs()) 
		        		    {
		        		        Log.e(TAG, "Create dir in sdcard failed");
		        		        throw new IOException("Create dir in sdcard failed");
		        		    }
		        		}
		        		 		         
		        		 getit = new BufferedInputStream(new URL(audioUrl).openStream());
		        		 FileOutputStream saveit = new FileOutputStream(ringtonePath);
		        		 bout = new BufferedOutputStream(saveit,1024);
		        		 // Reads up to 1024 bytes at a time until read returns -1, writing each
		        		 // chunk with its real length; a 2500 byte file goes 1024, 1024, 452, then
		        		 // -1.
		        		 byte data[] = new byte[1024];
		        		 int readed = getit.read(data,0,1024);
		        		 
		        		    while(readed != -1){
		        		        bout.write(data,0, readed);
		        		        readed = getit.read(data,0,1024);
		        		    }
		        		    
		        		 // Closing bout flushes its last buffered bytes into the file before saved
		        		 // is set.
		        		 bout.close();
		        		 getit.close();
		        		 saveit.close();
		        		 saved = true;
		        		        		     		  		        		
		        		 // Same file as ringtonePath when song matches its last segment.
		        		 File k = new File("/storage/emulated/0/Download/audio/ringtones", song);

		        		 //content values creation
		        		 ContentValues values = new ContentValues();

		        		 //adding file path
		        		 values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

		        		 //adding display name
		        		 values.put(MediaStore.MediaColumns.TITLE, artist);

		        		 //specifying mime type
		        		 values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

		        		 //adding artist
		        		 values.put(MediaStore.Audio.Media.ARTIST, artist);

		        		 //mark the file as a ringtone only
		        		 values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		        		 // These three flags together with IS_RINGTONE list the entry as a
		        		 // ringtone only.
		        		 values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		        		 values.put(MediaStore.Audio.Media.IS_ALARM, false);
		        		 values.put(MediaStore.Audio.Media.IS_MUSIC, false);


		        		 //content uri for external
		        		 final Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

		        		 //saving to database
		        		 final Uri newUri = getContentResolver().insert(uri, values);

		        		 //now set as default ringtone to device
		        		 RingtoneManager.setActualDefaultRingtoneUri(inspectorgadget.this, RingtoneManager.TYPE_RINGTONE, newUri);
		        	  }
		        	  
		              catch (Exception e) 
		              {

		              }
		              finally
		              {
		                  // Reached on both paths; each close has its own guard so a failure in
		                  // the first cannot skip the second.
		                  try { if (bout != null) bout.close(); } catch (Exception e) { }
		                  try { if (getit != null) getit.close(); } catch (Exception e) { }
		                  // The partial file is removed only once the output stream had been
		                  // opened and the copy did not complete.
		                  if (!saved && bout != null) new File(ringtonePath).delete();
		              }
		              // Final copy of saved so the UI Runnable can capture it.
		              final boolean ok = saved;
	        	  
	          runOnUiThread(new Runnable() 
	          {
	              public void run() 
	              {
            	try
		            {
	            	myPD.dismiss();
		            // The dismiss and toast run on the UI thread; the toast text is chosen by ok.
		            Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
		            } 
	            	catch (Exception e) 
	            {

	            }
	            }
	          });     
	        }
	    }
       .start();	    
	}
 }
