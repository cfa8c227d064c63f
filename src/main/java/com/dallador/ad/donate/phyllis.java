/*
 * A detail screen for one title whose bio text, image name, audio address, ringtone path and
 * artist are held in fields. Listen loads the theme on a worker thread, and the UI thread stores
 * it in mp, playing it or holding it by paused until onResume. Download checks storage permission,
 * asking through requestPerms and onRequestPermissionsResult when needed. saveringtone then copies
 * audioUrl to ringtonePath, registers the file with MediaStore and sets it as the default
 * ringtone. Watch and back finish this screen and start phylliswatch or seventythree.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.annotation.TargetApi;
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
import java.io.InputStream;
import java.net.URL;

public class phyllis extends Activity
{
	/**
	 * Used only on the UI thread. It stays null until the first play, so every
	 * stop checks it first.
	 */
	MediaPlayer mp = null;
	// A theme that finishes loading while the screen is paused waits for resume.
	boolean paused, held;
	/**
	 * Holds the same URL as audioUrl. This one streams the preview, and the other is
	 * downloaded.
	 */
	Uri audioUri = Uri.parse("http://media.example/phyllis.mp3");
	/**
	 * Name of the file inside the ringtone folder when the MediaStore row is built; it must equal
	 * the last part of ringtonePath, or the row points at a file that was never written.
	 */
	String song = "phyllis.mp3";
	/**
	 * Drawable resource name resolved at run time through getIdentifier, so it must match a
	 * drawable in this package.
	 */
	String IMGNAME = "phyllis";
	String audioUrl = "http://media.example/phyllis.mp3";
	/**
	 * Target of the download and of the cleanup delete after a failed copy.
	 */
	String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/phyllis.mp3";
	/**
	 * Used as the bio dialog title and as both title and artist in the MediaStore row.
	 */
	String artist = "Phyllis";
	/**
	 * HTML rendered by Html.fromHtml; inner quotes are escaped for Java, and the markup is limited
	 * to bold tags, line breaks and non-breaking spaces.
	 */
	String biodescription = "<b>First Aired:</b>&nbsp; 1975 <br><br><b>Last Episode:</b> &nbsp;1977<br><br><b>Summary:</b>&nbsp; Spinoff from the popular \"Mary Tyler Moore\" series has Mary Richards' landlady, Phyllis Lindstrom, moving back to her hometown of San Francisco with her teenage daughter Bess following the sudden death of Phyllis' (heard of, but never seen) husband, Lars, to make a new life for herself and her daughter by moving in with Lars' scatterbrained mother, Audrey; and Audrey's second husband, Judge Dexter; and getting a new job as an assistant to Julie Erskine, the CEO of a photography studio." ;

	/**
	 * Log tag for the folder-creation failure in saveringtone.
	 */
	protected static final String TAG = null;
	/**
	 * Shared between requestPermissions and the result callback; any other code is treated as
	 * refusal.
	 */
	private static final int PERMS_REQUEST_CODE = 123;

    /**
     * Stops the theme, finishes this screen and starts seventythree in its place.
     */
    @Override
    public void onBackPressed ()
    {
    if (mp != null)
    mp.stop();
    Intent i = new Intent(this, seventythree.class);
      finish();
   startActivityForResult( i, 0);
    }
    
	    /**
	     * held is set only where mp is assigned, so starting mp here cannot hit null; clearing
	     * paused lets later loads play immediately.
	     */
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	paused = false;
	    	if (held) { held = false; mp.start(); }
	    }

	    /**
	     * With paused set, a load finishing while the screen is hidden keeps its player silent
	     * until onResume.
	     */
	    protected void onPause ()
	     {
			 super.onPause();
			 paused = true;
			 if (mp != null)
			 mp.stop();
			 }

	    /**
	     * After mp is released and nulled, a load still running sees isDestroyed on return and
	     * frees its own player.
	     */
	    protected void onDestroy ()
	     {
			 if (mp != null) {
				 mp.release();
				 mp = null;
			 }
			 super.onDestroy();
			 }
		

	    public void onCreate (Bundle savedInstanceState)
	    {
	        super.onCreate (savedInstanceState);
	        // Must precede setContentView; together with the fullscreen flags it removes both the
	        // title and the status bar.
	        requestWindowFeature ( Window.FEATURE_NO_TITLE );
	        getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
	        setContentView (R.layout.tvshows);
	        
				    final Button listen = findViewById(R.id.listen);
				    listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
									 // Any earlier player is freed before a new load, so repeated
									 // taps replace the theme rather than layer it.
									 if(mp != null) { mp.release(); mp = null; }
									  
										Log.d("MP", "ONCLICK");
										// Stays up until the worker posts back, the only place it
										// is dismissed.
										final ProgressDialog myPD = ProgressDialog.show(phyllis.this, "Please wait...", "Loading the media file...", true);	
					    				new Thread() {
							   				public void run() {
							   					MediaPlayer created = null;
							   					try{																
											    	Log.d("MP","STARTING");
											       // A synchronous network fetch and prepare, which is
											       // why it runs on this worker; a null return or an
											       // exception both leave created null.
											       created = MediaPlayer.create ( phyllis.this, audioUri );
							   					}catch (Exception e)
												{}
							   					// Final copy so the UI runnable can capture the
							   					// result.
							   					final MediaPlayer player = created;
					
					    						// Dialogs must be touched on the UI thread. This
					    						// runs after the catch, so the dialog closes whether
					    						// or not the load succeeded.
					    						runOnUiThread(new Runnable() {
					    							@Override
					    							public void run() {
					    												    		
					    								try{
					    									
					    									myPD.dismiss();
					    									
					   							
					    															    		
					    								}catch (Exception e)
					    								{}
					    								// No player means a toast; a destroyed screen must
					    								// release the player itself because onDestroy has
					    								// passed; otherwise it becomes mp.
					    								if (player == null) {
					    									Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
					    								} else if (isDestroyed()) {
					    									player.release();
					    								} else {
					    									mp = player;
					    									// Example: listen is tapped and the home button
					    									// pressed before loading ends; paused is true here,
					    									// so held is set, and onResume later starts it.
					    									if (paused) held = true; else mp.start ();
					    									Log.d("MP","STARTED");
					    								}
					    												     }
					    												  });
							   				}
					    					}.start();
									  }
								});
				    
				    Button bio = findViewById(R.id.bio);
				    
						    // Builds a new dialog on each tap from artist, biodescription and
						    // IMGNAME.
						    bio.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) { 
					 	 			
								    Dialog dialog = new Dialog(phyllis.this);
									dialog.setContentView(R.layout.message);
									dialog.setTitle(artist);
									TextView text = dialog.findViewById(R.id.text);
									CharSequence sText = Html.fromHtml ( biodescription );
							        text.setText( sText );
									ImageView image = dialog.findViewById(R.id.image);
									// getIdentifier looks the drawable up by IMGNAME at run time
									// instead of through a compiled R reference.
									image.setImageResource(getResources().getIdentifier(IMGNAME , "drawable", getPackageName()));
									dialog.show();
								
								  }
						    });

				      Button download = findViewById(R.id.download);
						    download.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
								// Without storage permission the explanation dialog runs first,
								// and saving resumes from onRequestPermissionsResult.
								if (hasPermissions()) {
									saveringtone();
								} else {
									requestPerms();
								}
								}
								});


						    Button watch = findViewById(R.id.watch);
							    watch.setOnClickListener(new View.OnClickListener() {
							    public void onClick(View v) {
							    // Stops audio, finishes and opens phylliswatch, whose back press
							    // creates a new phyllis.
							    if(mp != null) mp.stop();
							    Intent i = new Intent(v.getContext(), phylliswatch.class);
							      finish();
							   startActivityForResult( i, 0);
					            }});					
									
							    Button stop = findViewById(R.id.stop);
								    stop.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) { 
										// Only stops; the player is released on the next listen
										// tap or in onDestroy.
										if(mp != null) mp.stop();
					              	  }             	  
					              });
	    }


	/**
	 * Returns false on the first permission in the one-entry list that is not granted.
	 */
	@TargetApi(23)
	private boolean hasPermissions() {
		for (String perms : new String[]  {Manifest.permission.WRITE_EXTERNAL_STORAGE} ) {
			if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	private void requestPerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK asks the system for the permission on API 23 and later; the blank negative button
		// closes the dialog with no action.
		builder.setMessage("In order to save your ringtone, " +
				"you will need to allow this app to write to your devices storage. " +
				"Please accept the storage permission request after pressing OK.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
						requestPermissions(PERMISSIONS, PERMS_REQUEST_CODE);
					}}
				})
				.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}

				});

		builder.show();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, @NonNull String[]permissions,@NonNull int[]grantResults){
		// Starts false for an empty result array, so a cancelled request saves nothing.
		boolean allowed = grantResults.length > 0;

		switch (requestCode) {
			case PERMS_REQUEST_CODE:
				// All entries must be granted; for example [GRANTED] leads to saveringtone and
				// [DENIED] to the denial branch.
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
			// No toast appears after the user chose not to be asked again, because the rationale
			// check is then false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(phyllis.this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void saveringtone() {
			// mp is stopped but kept; playing again needs a new listen tap.
			if(mp != null) mp.stop();


				Log.d("MP", "ONCLICK");
				final ProgressDialog myPD = ProgressDialog.show(phyllis.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
					    				new Thread() {
							   				public void run() {
												BufferedInputStream bis = null;
												BufferedOutputStream bof = null;
												// Becomes true only after the full copy is written
												// and closed; both finally and the toast read it.
												boolean saved = false;
												try {

													String FolderName = "Download/audio/ringtones";
													// This folder must match the one inside
													// ringtonePath, or the directory created here is
													// not the one written to.
													File sddir = new File("/storage/emulated/0/" + FolderName);
													// If the folder cannot be made, the throw skips
													// opening any stream, so bof stays null and no
													// delete follows.
													if (!sddir.exists()) {

														// try to make it
														boolean mkdirs = sddir.mkdirs();
														if (!mkdirs) {
															Log.e(TAG, "Create dir in sdcard failed");
															throw new IOException("Create dir in sdcard failed");
														}

													}

													// Downloads audioUrl, the same address streamed
													// through audioUri.
													InputStream is = new URL(audioUrl).openStream();
													bis = new BufferedInputStream(is);

													// Overwrites any file already at ringtonePath.
													FileOutputStream fos = new FileOutputStream(ringtonePath);
													bof = new BufferedOutputStream(fos, 1024);
													// buffer
													byte data[] = new byte[1024];
													// Reads up to 1024 bytes per pass and writes exactly
													// x of them until -1 marks the end; a 3000-byte
													// download could come as 1024, 1024 and 952.
													int x = bis.read(data, 0, 1024);

													while (x != -1) {
														//write to the file
														bof.write(data, 0, x);
														// read new one
														x = bis.read(data, 0, 1024);
													}
													// close the buffered output
													bof.close();
													// close the buffered input
													bis.close();
													//close basic file stream
													fos.close();
													// Set before MediaStore registration, so errors in
													// that part keep the file and still report success.
													saved = true;

													//here the making of the ringtone with tags
													File mediaFile = new File("/storage/emulated/0/" + FolderName, song);
													ContentValues content = new ContentValues();
													// DATA points the row at the saved file; among the
													// four type flags only IS_RINGTONE is true.
													content.put(MediaStore.MediaColumns.DATA, mediaFile.getAbsolutePath());
													content.put(MediaStore.MediaColumns.TITLE, artist);
													content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
													content.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
													content.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
													content.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
													content.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
													content.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
													// Chooses the internal or external audio content URI
													// from the path.
													Uri uri = MediaStore.Audio.Media.getContentUriForPath(mediaFile.getAbsolutePath());
													Uri newUri = getContentResolver().insert(uri, content);
												    // Sets the inserted row as the default ringtone; any
												    // failure falls into the empty catch.
												    RingtoneManager.setActualDefaultRingtoneUri (phyllis.this ,RingtoneManager.TYPE_RINGTONE, newUri);
												} catch (Exception ignored) {

												} finally {
													// After success these are already closed, so the
													// repeat closes are wrapped to keep finally from
													// throwing.
													try {
														if (bof != null) bof.close();
													} catch (Exception ignored) {
													}
													try {
														if (bis != null) bis.close();
													} catch (Exception ignored) {
													}
													// Removes a half-written file only when the output
													// stream was opened and the copy did not complete.
													if (!saved && bof != null) new File(ringtonePath).delete();
												}
												final boolean ok = saved;

														// The dialog dismissal and toast run on the UI
														// thread.
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																try {
																	myPD.dismiss();
																	Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
																} catch (Exception e) {

																}

															}
														});
										   				}
								    					}.start();
							  }
	}
