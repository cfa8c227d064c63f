/*
 * Runs one show's screen, whose five buttons stream the theme song, show a biography dialog, save
 * the theme as the device ringtone, open the video screen and stop playback. The theme player is
 * built on a worker thread and handed to the UI thread. The UI thread keeps it in mp and either
 * starts it or parks it in held while paused is set; onResume starts a held player and onDestroy
 * releases mp. Saving needs storage write permission, asked for through an explanation dialog and
 * then the system request, with onRequestPermissionsResult resuming the save. saveringtone
 * downloads the theme to ringtonePath off the UI thread, registers it in the media store, sets it
 * as the default ringtone and reports the outcome in a toast.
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

public class matlock extends Activity {
	/**
	 * Streamed by the listen button. audioUrl holds the same address and is what saveringtone
	 * downloads, so the two change together.
	 */
	Uri audioUri = Uri.parse("http://themes.example/matlock.mp3");
	String song ="matlock.mp3";
	/**
	 * Name of a drawable resource, looked up by name at runtime for the biography image rather
	 * than through a compile-time id.
	 */
	String IMGNAME = "matlock";
	String audioUrl = "http://themes.example/matlock.mp3";
	/**
	 * Where the download is written. saveringtone creates its directory if missing and deletes the
	 * file if the copy does not finish.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/matlock.mp3";
	protected static final String TAG = null;
	/**
	 * Title of the biography dialog, and both title and artist of the media store entry for the
	 * saved ringtone.
	 */
	String artist ="Matlock";
	/**
	 * HTML rendered by Html.fromHtml in the biography dialog, so its bold tags, line breaks and
	 * non-breaking space entities take effect instead of showing literally.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1986 <br><br><b>Last Episode:</b> &nbsp;1995" + "<br><br><b>Summary:</b>&nbsp; Ben Matlock is a very expensive criminal defense " +
		"attorney who charges $100,000 to take a case. Fortunately, he's worth every penny as he and his associates defend his clients " +
		"by finding the real killer.";
	/**
	 * Current theme player, or null before a load completes and after a release. It is assigned
	 * only on the UI thread: by the runnable the listen worker posts, and cleared by the listen
	 * click and by onDestroy.
	 */
	MediaPlayer mp =  null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Stops playback, finishes this screen and opens eightythree in its place; mp itself is
	 * released later by onDestroy.
	 */
	public void onBackPressed() {
		if (mp != null) {mp.stop();}

		Intent myIntent = new Intent(matlock.this, eightythree.class);
		finish();
		startActivityForResult(myIntent, 0);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Clearing paused lets loads that finish from now on play at once.
    	paused = false;
    	// held is set only right after mp receives a non-null player, so mp is not null here.
    	if (held) { held = false; mp.start(); }
    }

	/**
	 * Stops playback whenever the screen leaves the foreground, and sets paused so a load
	 * finishing meanwhile is held for onResume.
	 */
	@Override
    protected void onPause()
    {
    	super.onPause();
    	paused = true;
    	if (mp != null) {mp.stop();}
    }

	/**
	 * Releases the player before the superclass call. A load still running then finds isDestroyed
	 * true and releases its own player.
	 */
	@Override
    protected void onDestroy()
    {
    	if (mp != null) {mp.release(); mp = null;}
    	super.onDestroy();
    }

	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and fullscreen flags come before setContentView, since window features
        // must be requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The tvshows layout supplies the listen, bio, download, watch and stop buttons wired
        // below.
        setContentView(R.layout.tvshows);
        
        Button listen = findViewById(R.id.listen); 
        listen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
				
				// Frees any earlier player so only one theme plays at a time. Clearing mp leaves
				// the stop button and lifecycle methods nothing to act on until the new load hands
				// over its player.
				if (mp != null) {mp.stop(); mp.release(); mp = null;}
				Log.d("MP", "ONCLICK");
				
				// The worker thread always reaches the dismiss step, whether create succeeds
				// or throws, because the exception is caught just before it.
				final ProgressDialog myPD = ProgressDialog.show(matlock.this, "Please wait...", "Loading the media file...", true);
            	// The worker only builds the player; mp, paused and the views are touched only
            	// inside the runnable posted back to the UI thread.
            	new Thread() {
            		public void run() {
            			MediaPlayer created = null;
            			try{
            				Log.d("MP", "STARTING");
            				// create prepares the network stream synchronously, which is why it
            				// runs off the UI thread. It returns null when creation fails, and
            				// the user is then told so below.
            				created = MediaPlayer.create(matlock.this, audioUri);
            			}
            			catch (Exception e) { }
            			// Final copy so the UI runnable can capture the result.
            			final MediaPlayer player = created;
            			matlock.this.runOnUiThread(new Runnable() {
            				public void run() {
            					try{
            						// Any exception from dismiss is swallowed so the result below
            						// is still handled.
            						myPD.dismiss();
            					}
            					catch (Exception e){}
            					// There are three outcomes. A null player means the load failed,
            					// and a toast says so. If the screen was destroyed during loading,
            					// the late player is released so nothing keeps it. Otherwise it
            					// becomes mp and plays now, or waits in held when onPause has set
            					// paused.
            					if (player == null) {
            						Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
            					} else if (isDestroyed()) {
            						player.release();
            					} else {
            						mp = player;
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
        bio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A new dialog is built on each click from the message layout, with the rendered
            	// biography as its text and the drawable named by IMGNAME as its image.
            	final Dialog dialog = new Dialog(matlock.this);
            	   dialog.setContentView(R.layout.message);
            	   dialog.setTitle(artist);
            	   TextView text = dialog.findViewById(R.id.text);
            	   Spanned html = Html.fromHtml(biodescription);
            	   text.setText(html);
            	   ImageView image = dialog.findViewById(R.id.image);
            	   // getIdentifier returns 0 when no drawable has that name.
            	   image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
            	   dialog.show();
            }
         });
        
        Button download = findViewById(R.id.download); 
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {	
            	    // With storage write permission the save starts at once. Without it,
            	    // requestPerms explains and asks, and onRequestPermissionsResult starts the
            	    // save if the grant comes.
            	    if (hasPermissions() == true) {
            	    	saveringtone();
            	    } else {
            				requestPerms();
            		}
            }
         });
        
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {	
				// Stops playback, then replaces this screen with matlockwatch, whose back button
				// opens a new instance of this class.
				if (mp != null) {mp.stop();}
            	Intent myIntent = new Intent(v.getContext(), matlockwatch.class); 
			    finish();		
			    startActivityForResult(myIntent, 0);
            }
        });
        
        Button stop = findViewById(R.id.stop); 
        stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {	
		    	// Only stops; mp stays assigned and is released on the next listen click or in
		    	// onDestroy.
		    	if (mp != null) {mp.stop();}		
            }
         });
        
    
    }

    /**
     * Returns false at the first permission in the array that is not granted, and true when all
     * are. The array holds only storage write.
     */
    private boolean hasPermissions() {
    	String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms: permissions){
        	if (checkCallingOrSelfPermission(perms)!= PackageManager.PERMISSION_GRANTED){
        		return false;
            }
        }
        return true;
    }

    private void requestPerms() {
		// Explains the need first; the system request is made only when the user presses OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // requestPermissions exists only from API level 23 (M), the level where runtime
                // permission requests began.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions,PERMS_REQUEST_CODE);
                }
			}
		})
		.setNegativeButton(" ", new DialogInterface.OnClickListener() {
			// Declining only closes the dialog; pressing download again shows it once more.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

    /**
     * Links the request made in requestPerms to its result; onRequestPermissionsResult treats any
     * other code as not granted.
     */
    private static final int PERMS_REQUEST_CODE = 123; 

    /**
     * Called by the system with the answer to requestPermissions. The save starts only when the
     * code is PERMS_REQUEST_CODE and every result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // allgood starts false for an empty grantResults, so that leads to no save. For
        // example, {GRANTED, DENIED} gives false.
        boolean allgood = grantResults.length > 0;
        switch(requestCode) {
            case PERMS_REQUEST_CODE: {
                for (int res : grantResults) {
                    allgood = allgood && (res == PackageManager.PERMISSION_GRANTED);
                }
            }
            break;
            default:
                // Results for an unknown request code never start a save.
                allgood = false;
                break;
        }

        if (allgood) {
            saveringtone();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The toast appears only when the system still offers a rationale. It does so
                // after a plain denial, but not once the user has chosen never to be asked again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Callers must hold storage write permission first. Stops playback, shows a progress dialog,
     * and runs the download and media store work on a worker thread. It returns to the UI thread
     * only to dismiss the dialog and show the toast.
     */
    private void saveringtone(){
    	if (mp != null) {mp.stop();}
    	Log.d("MP", "ONCLICK");
    	final ProgressDialog myPD = ProgressDialog.show(this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
    	new Thread() {
    		public void run() {
    			BufferedInputStream getit = null;
    			BufferedOutputStream bout = null;
    			// Set only after the whole stream is copied and the streams are closed; it decides
    			// the toast text and whether the partial file is deleted. A failure in the media
    			// store or ringtone steps after that still counts as saved.
    			boolean saved = false;
    			try{
	    			File sddir = new File ("/storage/emulated/0/Download/audio/ringtones");
	                // mkdirs is tried only when the directory is missing, and its failure throws
	                // so the catch skips the download.
	                if(!sddir.exists()) {
	                	if (!sddir.mkdirs())
	                	{
	                		Log.e(TAG, "Create dir in sdcard failed");
	                		throw new IOException("Create dir in sdcard failed");
	                	}
	                }

	                // The network stream opens before the output file, so a connection failure
	                // leaves bout null and no file is created or deleted.
	                getit = new BufferedInputStream(new URL(audioUrl).openStream());
	                FileOutputStream saveit = new FileOutputStream(ringtonePath);
	                bout = new BufferedOutputStream(saveit,1024);
	                byte[] data = new byte[1024];
	                // Copies chunks of up to 1024 bytes until read returns -1, writing readed
	                // bytes each time because a read may fill less than the buffer. For example, a
	                // 2500-byte file arrives as 1024, 1024 and 452.
	                int readed =  getit.read(data,0,1024) ;
	                while (readed != -1) {
	                	bout.write(data, 0, readed);
	                	readed =  getit.read(data,0,1024) ;
	                }
	                // Closing bout writes out its last buffered bytes; saved becomes true only
	                // after these closes succeed.
	                bout.close();
	                getit.close();
	                saveit.close();
	                saved = true;
	                // k must name the same file as ringtonePath, so song and ringtonePath have
	                // to stay in step.
	                File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
	                ContentValues values = new ContentValues();
	                // The entry points at the saved file by absolute path and is flagged as a
	                // ringtone only, not as notification, alarm or music.
	                values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
	                values.put(MediaStore.MediaColumns.TITLE, artist);
	                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	                values.put(MediaStore.Audio.Media.ARTIST, artist);
	                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	                values.put(MediaStore.Audio.Media.IS_ALARM, false);
	                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	                // getContentUriForPath chooses the internal or external audio table from the
	                // path. insert returns the new row's uri, which then becomes the default
	                // ringtone.
	                Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
	                Uri newUri = getContentResolver().insert(uri, values);
	                RingtoneManager.setActualDefaultRingtoneUri(matlock.this, RingtoneManager.TYPE_RINGTONE, newUri);
        		}
        		catch (Exception e) { }
        		finally {
        			// Runs after success or any failure. Each close has its own guard so a failing
        			// close does not skip the next step.
        			try { if (bout != null) bout.close(); } catch (Exception e) { }
        			try { if (getit != null) getit.close(); } catch (Exception e) { }
        			// A partial file is deleted only when the output stream was opened and the
        			// copy did not finish.
        			if (!saved && bout != null) new File(ringtonePath).delete();
        		}
        		// Final copy so the UI runnable can read the outcome.
        		final boolean ok = saved;
        		matlock.this.runOnUiThread(new Runnable() {
    				public void run() {
    					try{ 
    						// Dialog and toast calls are made here because this runnable runs on
    						// the UI thread.
    						myPD.dismiss();
    						Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
    					}
        				catch (Exception e){}
    				}
    			});
        	}
    	}.start();
    }

}
