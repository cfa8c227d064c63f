/*
 * Shows one TV theme's screen: listen streams its audio, bio opens a styled dialog, download saves
 * the track as the default ringtone, and watch hands over to a video screen. Audio is prepared on
 * a worker thread. Then, on the UI thread, the player is stored in mp, released if the activity is
 * already destroyed, or parked through held while paused for onResume to start. mp is shared by
 * the click handlers and lifecycle callbacks, which stop or release it before leaving or replacing
 * it. Saving first needs the storage permission, possibly granted through
 * onRequestPermissionsResult.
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

public class laverneshirley extends Activity {
    /**
     * Tags the storage request so onRequestPermissionsResult can tell it apart; results under any
     * other code are treated as denied.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Current player, assigned only on the UI thread; null before the first successful load and
     * after a new listen click or onDestroy releases it.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    protected static final String TAG =null;
    /**
     * Streamed by the listen button; saveringtone downloads from its own literal of the same
     * address, so both change together.
     */
    Uri audioUri = Uri.parse("http://media.example/LaverneandShirley.mp3");

    @Override
    public void onBackPressed() {
        if (mp != null) mp.stop();
        Intent myIntent = new Intent(this, seventy.class);
        this.finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A player that finished loading while paused is started here, not in the loader, so it
        // does not begin behind another screen.
        if (held) { held = false; mp.start(); }
    }

    protected void onPause() {
        super.onPause();
        paused = true;
        // Stopping keeps audio from running behind other screens; a stopped MediaPlayer needs
        // preparing again, which the listen button does by creating a fresh one.
        if (mp != null) mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                final ProgressDialog myPD = ProgressDialog.show(laverneshirley.this, "Please wait...", "Loading the media file...", true);
                // MediaPlayer.create prepares synchronously, which for a network URI can take
                // seconds, so it runs off the UI thread.
                new Thread() {
                    public void run() {
												
             MediaPlayer created = null;
             try{
               Log.d("MP", "STARTING");
               // create returns null on failure and any exception is swallowed, leaving created
               // null, so the UI step has a single failure case to handle.
               created = MediaPlayer.create(laverneshirley.this, audioUri);
		        	       }catch (Exception e){
															}
             final MediaPlayer player = created;

	          runOnUiThread(new Runnable() {
			      @Override
            public void run() {
								try{
                      // dismiss can throw once the dialog's window is gone, for example after the
                      // activity finished; ignoring it lets the result handling below still run.
                      myPD.dismiss();
										}catch (Exception e1){

												}
                if (player == null) {
                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                } else if (isDestroyed()) {
                    player.release();
                } else {
                    mp = player;
                    if (paused) held = true; else mp.start();
                    Log.d("MP", "STARTED");
                }
						} });
                    }
                }.start();
            }
        });
        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(laverneshirley.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Laverne and Shirley");
                TextView text = dialog.findViewById(R.id.text);
                CharSequence styledText = Html.fromHtml("<b>First Aired:</b>&nbsp; 1976 <br><br><b>Last Episode:</b> &nbsp;1983<br><br><b>Summary:</b>&nbsp; The misadventures of two single women in the 1950s and '60s.");
                text.setText(styledText);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.laverneandshirley);
                dialog.show();

            }
        });
        Button download = findViewById(R.id.download);
        download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
							// With storage write access the save starts at once; otherwise the
							// explanation dialog leads to the system request, and
							// onRequestPermissionsResult continues the save.
							if (hasPermissions())
                 saveringtone();
							else
               requestPerms();
            }
        });
        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) mp.stop();
                Intent myIntent = new Intent(v.getContext(), laverneshirleywatch.class);
                laverneshirley.this.finish();
                startActivityForResult(myIntent, 0);
            }
        });


        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) mp.stop();
            }
        });

    }
		/**
		 * True only when each listed permission is held by this process or its caller; with one
		 * entry it is just the storage write check.
		 */
		private boolean hasPermissions() {

				String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

				for (String perms : permissions){
						if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED)
								return false;
				}

				return true;
		}

		/**
		 * Explains the need for storage access, then on OK asks the system. Runtime requests exist
		 * only from API 23, so below that OK just closes the dialog.
		 */
		private void requestPerms() {

				String opt = "In order to save your ringtone, you will need to allow this app to write " +
				        "to your devices storage. Please accept the storage permission request after pressing OK.";

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage( opt )
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {

				           public void onClick(DialogInterface dialog, int id) {

										 String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
										 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
												 requestPermissions( permissions , PERMS_REQUEST_CODE );
										 }
				           }
				       })
				       .setNegativeButton(" ", new DialogInterface.OnClickListener() {

				           public void onClick(DialogInterface dialog, int id) {
				               // User cancelled the dialog
				           }
				       });
				builder.show();
		}

		/**
		 * Continues the save only for this class's request code with at least one result, all
		 * granted. Example: {GRANTED} gives write true, while {DENIED} or an empty array gives
		 * false. Another request code gives false whatever the results.
		 */
		@Override
		public void onRequestPermissionsResult(int mrc, @NonNull String[] permissions, @NonNull int[] grantResults) {

			// Starts false for no results and stays true only while every result is granted.
			boolean write = grantResults.length > 0;

				switch (mrc) {
						case PERMS_REQUEST_CODE: {
								for (int res: grantResults) {
										// if user granted all permissions.
										write = write && (res == PackageManager.PERMISSION_GRANTED);
								}
								break;
								}
						default: {
								write = false;
								}
					}

				if (write) {
						saveringtone();
						} else {
								// The toast appears only when the system would still show a
								// rationale, that is after a plain denial, not after the user
								// chose not to be asked again.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
												Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
								}
						}
		}

		/**
		 * Downloads the track to a fixed file in the shared Download folder on a worker thread,
		 * registers it in MediaStore as a ringtone and sets it as the default, then reports on the
		 * UI thread.
		 */
		private void saveringtone() {

				if (mp != null) mp.stop();
				Log.d("MP", "ONCLICK");
				final ProgressDialog myPD = ProgressDialog.show(laverneshirley.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
				new Thread() {
						public void run() {
								BufferedInputStream getit = null;
								BufferedOutputStream bout = null;
								boolean saved = false;
								try {

										File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
										if (!sddir.exists()) {
												if (!sddir.mkdirs()) {
														Log.e(TAG, "Create dir in sdcard failed");
														throw new IOException("Create dir in sdcard failed");
												}
										}

										URL url = new URL("http://media.example/LaverneandShirley.mp3");
										getit = new BufferedInputStream(url.openStream());
										FileOutputStream saveit = new FileOutputStream("/storage/emulated/0/Download/audio/ringtones/LaverneandShirley.mp3");
										bout = new BufferedOutputStream(saveit, 1024);

										// Copies in chunks of up to 1024 bytes until read returns
										// -1; for a 2500-byte body the reads might be 1024, 1024
										// and 452.
										byte[] data = new byte[1024];
										int readed = getit.read(data, 0, 1024);
										while (readed != -1) {

												bout.write(data, 0, readed);
												readed = getit.read(data, 0, 1024);
										}

										// Closing flushes the buffer; saved turns true only after
										// the whole copy is written, so an error mid-copy leaves
										// it false.
										bout.close();
										getit.close();
										saveit.close();
										saved = true;


										File k = new File("/storage/emulated/0/Download/audio/ringtones", "LaverneandShirley.mp3");
										ContentValues values = new ContentValues();
										values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
										values.put(MediaStore.MediaColumns.TITLE, "Laverne and Shirley");
										values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
										values.put(MediaStore.Audio.AudioColumns.ARTIST, "Laverne and Shirley");
										// Flags the entry as a ringtone only, so it is not listed
										// as music, an alarm or a notification sound.
										values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
										values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
										values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
										values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

										//Insert it into the database
										Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
										Uri newUri = getContentResolver().insert(uri, values);

										// saved is already true here, so the toast reports success
										// from the copy alone, whatever this call and the
										// MediaStore insert do.
										RingtoneManager.setActualDefaultRingtoneUri(laverneshirley.this,RingtoneManager.TYPE_RINGTONE, newUri);

								} catch (Exception e) {
								} finally {
										try { if (bout != null) bout.close(); } catch (Exception e) {}
										try { if (getit != null) getit.close(); } catch (Exception e) {}
										// A partial file is deleted only when the output stream
										// was opened and the copy did not finish, so no truncated
										// ringtone is left.
										if (!saved && bout != null) new File("/storage/emulated/0/Download/audio/ringtones/LaverneandShirley.mp3").delete();
								}
								final boolean ok = saved;

								runOnUiThread(new Runnable() {
										@Override
										public void run() {
												try {
														myPD.dismiss();
														Toast.makeText(getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
												} catch (Exception e1) {

												}
										} });
								}
						}.start();
				}
}
