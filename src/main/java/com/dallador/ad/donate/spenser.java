/*
 * An activity screen for one TV theme. Listen loads the theme audio into a MediaPlayer on a worker
 * thread and plays it, and Stop halts it. Bio shows an HTML summary with a drawable chosen by
 * name. Watch opens spenserwatch, and Download copies the audio to storage and registers it as the
 * default ringtone. The click handlers and lifecycle callbacks share mediaPlayer, which only the
 * UI thread assigns, and paused/held defer the start of a player that loads while the screen is
 * paused.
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

/**
 * Every show-specific value sits in the String and Uri fields below. The handlers read them
 * directly, so adapting this screen means editing only these values and the target classes.
 */
public class spenser extends Activity
{




    /**
     * Stops the theme, then closes this screen and opens eightythree in its place. Back therefore
     * reaches that activity instead of whatever was below this one.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        Intent intent = new Intent(this, eightythree.class);
        final int result = 0;
        finish();
        startActivityForResult(intent, result);
    }

	
	/**
	 * Stays null until Listen is first pressed, and is set on the UI thread. Every use checks
	 * for null first.
	 */
	MediaPlayer mediaPlayer = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;


	
/**
 * Resets paused and starts a player whose load completed while the screen was in the background.
 * held is set only in the same step that assigns mediaPlayer, so mediaPlayer is non-null when held
 * is true.
 */
@Override
protected void onResume() {
    super.onResume();
    paused = false;
    if (held) { held = false; mediaPlayer.start(); }
}

/**
 * Records the paused state so a finishing load defers playback through held, and stops what is
 * playing so no audio continues off-screen.
 */
@Override
protected void onPause() {
    super.onPause();
    paused = true;

        if (mediaPlayer != null) {
            mediaPlayer.stop();

        }

}

/**
 * Releases and clears the player before the superclass teardown. A load that ends afterwards sees
 * isDestroyed() and releases its own player.
 */
@Override
protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    super.onDestroy();
}
	
	
	
	
	
	
	
	


    /**
     * Same URL as audioUrl. Listen streams from this Uri, while the download reads the
     * string.
     */
    Uri audioUri = Uri.parse("http://media.example/spenserforhire.mp3");


	/**
	 * Must match the file name at the end of ringtonePath. saveringtone writes to ringtonePath
	 * but registers new File(dir, song). For example,
	 * "/storage/emulated/0/Download/audio/ringtones" + "/" + "spenserforhire.mp3" gives the same
	 * path, so both steps refer to one file.
	 */
	String song = "spenserforhire.mp3";
	/**
	 * Looked up as a drawable name through getIdentifier when the bio dialog opens. getIdentifier
	 * returns 0 if no drawable has this name.
	 */
	String IMGNAME = "spencer";

	/**
	 * Read as a raw byte stream by saveringtone, so the file on storage holds exactly what the
	 * server sends.
	 */
	String audioUrl = "http://media.example/spenserforhire.mp3";
	/**
	 * Destination of the download. Its folder must be the one saveringtone creates, or opening the
	 * output stream throws and the save fails.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/spenserforhire.mp3";
	/**
	 * Shown as the bio dialog title, and stored as TITLE and ARTIST in the MediaStore row.
	 */
	String artist = "Spenser: For Hire";
	/**
	 * HTML markup for Html.fromHtml, where <b> marks bold labels and <br> breaks lines. The
	 * escaped quotes are part of the text.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1985 <br><br><b>Last Episode:</b> &nbsp;1988<br><br><b>Summary:</b>&nbsp; Mystery/suspense series based on Robert Parker's \"Spenser\" novels. Spenser, a private investigator living in Boston, gets involved in a new murder mystery each episode.";

	
	
	/**
	 * Requests a window without a title bar before setContentView, as requestWindowFeature
	 * requires, and goes full screen. It then attaches handlers to the five buttons of the tvshows
	 * layout.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar on oncreate
        setContentView(R.layout.tvshows);

        
       
        
        // A press always discards the existing player first, so only one player exists at a time.
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener(){

        	
        	
			@Override
			public void onClick(View v) {

				
                
				if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;

                }
				
				
				 
	            Log.d("MP", "ONCLICK");
				// Indeterminate spinner that stays until the UI runnable dismisses it.
				final ProgressDialog myPD = ProgressDialog.show(spenser.this, "Please wait...", "Loading the media file...", true);
				// The thread only creates the player. Assigning mediaPlayer or held happens in the
				// runnable on the UI thread, so those fields are never written from two threads.
				new Thread() {
					public void run() {
						MediaPlayer created = null;
						try {

				            Log.d("MP", "STARTING");

				          // MediaPlayer.create prepares synchronously and fetches from the
				          // network, which is why it runs on this thread. If create returns null,
				          // the user is told once the spinner is dismissed.
				          created = MediaPlayer.create(spenser.this, audioUri);
				          
				          

					    }
					    catch (Exception e) { }
						// Final copy for capture by the Runnable. It is null when create threw or
						// returned nothing.
						final MediaPlayer player = created;
						runOnUiThread(new Runnable() {public void run() {
				            
							try { 
								
						           
								
							// Guarded so that a failed dismiss does not skip the player handling
							// that follows.
							myPD.dismiss();
							    } catch (Exception ex) { }
							if (player == null) {
								Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
							} else if (isDestroyed()) {
								// The screen is gone, so this player is released here instead of
								// being kept where nothing would free it.
								player.release();
							} else {
								mediaPlayer = player;
								// Defers to onResume through held when paused. Otherwise playback
								// starts now.
								if (paused) held = true; else mediaPlayer.start();
								Log.d("MP", "STARTED");
							}
							
							
					            }
					        });
					     }
					  }.start();

	
			}});   
        
        


        
        // Each press builds a new dialog from the message layout.
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				final Dialog dialog = new Dialog(spenser.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle(artist);
                
                TextView text = dialog.findViewById(R.id.text);
                
                Spanned result = Html.fromHtml(biodescription);
                text.setText(result);
                
                
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                
                
                
                dialog.show();
                
			}});
        
       
        
           // Saving requires storage write permission. Without it, the explanation dialog runs
           // first and the save resumes in onRequestPermissionsResult.
           Button download = findViewById(R.id.download);
           download.setOnClickListener(new OnClickListener(){
         			@Override
         			public void onClick(View arg0) {
         				
         				
         				if (hasPermissions()) {

                            saveringtone();

         			    } else {

                            requestPerms();

         			    }
         				

         	
         			}});
        

           // Stops audio, then replaces this screen with spenserwatch. Its onBackPressed reopens
           // this screen as a new instance.
           Button watch = findViewById(R.id.watch);
           watch.setOnClickListener(new OnClickListener(){
         			@Override
         			public void onClick(View v) {
         				
         				
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        
         				
         				Intent myIntent = new Intent(v.getContext(), spenserwatch.class);
         				   

         		         finish();
         				spenser.this.startActivityForResult(myIntent, 0);
         	
         			}});
        

           
           // Stops without releasing. The next Listen press releases this player before loading a
           // new one.
           Button stop = findViewById(R.id.stop);
           stop.setOnClickListener(new OnClickListener(){
         			@Override
         			public void onClick(View v) {
         				
         				
         				
                        
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();

                        }
         				
         				
         			    


         	
         			}});
        


    }
	
	
	
	
	/**
	 * Returns false at the first permission not granted. With only storage write listed, this is a
	 * single check for this process.
	 */
	private boolean hasPermissions() {

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean hasPerms = true;

        for (String perms : PERMISSIONS) {

            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {

                hasPerms = false;
                break;
            }

        }

        return hasPerms;

    }
	
	
	/**
	 * Identifies the storage request in onRequestPermissionsResult. Any other code is treated as a
	 * denial.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

    protected static final String TAG = null;

	/**
	 * Shows the explanation first. Only OK issues the system request, and only on API 23 (M) or
	 * higher, where runtime permissions apply.
	 */
	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage."
                + " Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						

                        final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                            // The result comes back later through onRequestPermissionsResult.
                            requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
                        }




					  }
					})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		builder.show();
	}




    /**
     * For example, code 123 with grantResults {GRANTED} makes sdcard true and starts the save.
     * {DENIED} or an empty array leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean sdcard = grantResults.length > 0;

        switch(requestCode){

            case PERMS_REQUEST_CODE:

                // sdcard ends true only if every entry is granted. With an empty grantResults, the
                // loop adds nothing and sdcard stays false.
                for (int res : grantResults) {
                    // if user granted all permissions.
                    sdcard = sdcard && (res == PackageManager.PERMISSION_GRANTED);
                }

                break;
            default:
                // if user not granted permissions.
                sdcard = false;
                break;
        }

        if (sdcard) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The denial toast shows only when the system says a rationale applies. Otherwise
                // nothing is displayed.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // if user denied storage.
                    Toast.makeText(spenser.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    /**
     * Stops playback, then works on a worker thread. It ensures the ringtone folder exists and
     * streams audioUrl into ringtonePath 1024 bytes at a time. It then adds a MediaStore ringtone
     * row and makes that row the default ringtone.
     */
    private void saveringtone() {


        if (mediaPlayer != null) {
            mediaPlayer.stop();

        }




        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(spenser.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                // Set once the copy has finished. The MediaStore and ringtone steps after it do
                // not change this flag or the message shown.
                boolean saved = false;
                try {


                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");

                    //create the directory if it doesn't exist
                    if (!sddir.exists()) {

                        // mkdirs creates missing parent folders too. On false, the thrown
                        // IOException ends the save through the catch below.
                        boolean result = sddir.mkdirs();
                        if(result==false){
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }

                    }



                    URL u = new URL(audioUrl);


                    // The network fetch happens here, which is why this work is kept off the UI
                    // thread.
                    getit = new BufferedInputStream(u.openStream());

                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit, 1024);
                    // Each read fills up to 1024 bytes and returns the count, or -1 at the end.
                    // Writing only that count means a 300-byte tail writes 300 bytes.
                    byte data[] = new byte[1024];

                    int readed = getit.read(data, 0, 1024);
                    while (readed != -1) {
                        bout.write(data, 0, readed);
                        readed = getit.read(data, 0, 1024);
                    }
                    // Closing the buffered stream flushes the final bytes into saveit. The
                    // repeated closes here and in finally have no further effect.
                    bout.close();
                    getit.close();
                    saveit.close();
                    saved = true;






                    // Points to the same file as ringtonePath only while song matches its last
                    // path segment.
                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);



                    // Marks the file as a ringtone and not as notification, alarm or music.
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // The Uri returned for the new row is what setActualDefaultRingtoneUri takes.
                    Uri newUri = spenser.this.getContentResolver().insert(uri, values);

                    RingtoneManager.setActualDefaultRingtoneUri(spenser.this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri);



                }



                catch (Exception e) { }
                finally {
                    // Closes any opened stream on every path. A partial file is deleted only if
                    // output was opened (bout non-null) and the copy did not finish.
                    try { if (bout != null) bout.close(); } catch (Exception e) { }
                    try { if (getit != null) getit.close(); } catch (Exception e) { }
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // Final copy so the Runnable can read the outcome.
                final boolean ok = saved;
                // Runs after the try completes or throws, so the result toast is shown in both
                // cases.
                runOnUiThread(new Runnable() {public void run() {

                    try {




                        // Dismissed on the UI thread whether the save succeeded or failed.
                        myPD.dismiss();


                        Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();




                    } catch (Exception ex) { }




                }
                });
            }
        }.start();
    }
}
