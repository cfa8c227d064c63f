/*
 * Shows one theme screen whose buttons stream the theme audio, show an HTML info dialog with an
 * image, save the audio as the default ringtone, open the matching video screen, or stop playback.
 * Audio loads on a worker thread and is handed back to the UI thread, which plays it at once or,
 * if the screen is paused, keeps it in mp and starts it in onResume. onPause stops playback and
 * onDestroy releases the player. Saving first checks the storage write permission; if it is
 * missing, requestPerms explains and asks, and onRequestPermissionsResult carries on with the save
 * once it is granted.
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
import java.net.URL;

public class gunsmoke extends Activity {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; both sides
     * must use the same value for a grant to lead to the save.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    /**
     * Stream loaded by the listen button; the constructor sets it to the same address as audioUrl,
     * so the two must be changed together.
     */
    Uri audioUri;
    protected static final String TAG = null;
    /**
     * The one current player: null until a load succeeds and again after onDestroy. The handlers
     * check for null, and onResume relies on held being set only right after mp was assigned.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    String song = "gunsmoke.mp3";
    String IMGNAME = "gunsmoke";
    String audioUrl = "http://media-server.example/gunsmoke.mp3";
    /**
     * ringtonePath's file name must match song, because the media store entry is built from the
     * folder plus song and not from this path.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/gunsmoke.mp3";
    String artist = "Gunsmoke";
    /**
     * Markup for the bio dialog; the <b> tags bold each label and each pair of <br> leaves a blank
     * line between fields once Html.fromHtml renders it.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 1955 <br><br>" + "<b>Last Episode:</b> &nbsp;1975<br><br>" + "<b>Summary:</b>&nbsp; " + "" + "Marshal Matt Dillon keeps the peace in the rough and tumble Dodge City.";

    public gunsmoke() {
        this.audioUri = Uri.parse("http://media-server.example/gunsmoke.mp3");
    }

    /**
     * Stops playback, finishes this screen and starts fifties, so back always leads to fifties
     * rather than to whatever screen opened this one.
     */
    public void onBackPressed() {
        if(mp != null) {
            mp.stop();
        }
        Intent myIntent = new Intent(this, fifties.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // held is set only when a load finished while paused, with mp assigned just before, so
        // this starts the theme that was waiting.
        if (held) { held = false; mp.start(); }
    }

    protected void onPause() {
        super.onPause();
        paused = true;
        // Stops any playback when the screen leaves the foreground; paused also makes a load that
        // finishes now wait instead of playing.
        if(mp != null) {
            mp.stop();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if(mp != null) {
            // Releasing frees the player; clearing mp keeps the button handlers from touching a
            // released player.
            mp.release();
            mp = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView; the fullscreen flag hides the
        // status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);
        Button listen = this.findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Releasing the previous player before loading a new one means repeated presses
                // never leave two players alive; mp stays null while the new one loads.
                if(mp != null) {
                    mp.release();
                    mp = null;
                }
                Log.d("MP", "ONCLICK");
                // Indeterminate and blocking until the UI runnable below dismisses it.
                final ProgressDialog myPD = ProgressDialog.show(gunsmoke.this, "Please wait...", "Loading the media file...", true);
                (new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try {
                            Log.d("MP", "STARTING");
                            // MediaPlayer.create prepares the stream synchronously over the
                            // network, which is why it runs on this thread; a null return or a
                            // thrown exception both leave created null and lead to the error
                            // toast.
                            created = MediaPlayer.create(gunsmoke.this, audioUri);
                        } catch(Exception e) {
                            ;
                        }
                        final MediaPlayer player = created;
                        // The result is handed to the UI thread, where mp, paused and held are
                        // read and written, so the loader thread never touches them itself.
                        gunsmoke.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Any exception from dismiss is swallowed so the loaded player
                                    // is still handled.
                                    myPD.dismiss();
                                } catch(Exception e1) {
                                    ;
                                }
                                if(player == null) {
                                    Toast.makeText(gunsmoke.this.getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if(gunsmoke.this.isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // Starting now while paused would play behind another screen;
                                    // held defers the start to onResume.
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP", "STARTED");
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        Button bio = this.findViewById(R.id.bio);
        bio.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Dialog infoDialog = new Dialog(gunsmoke.this);
                infoDialog.setContentView(R.layout.message);
                infoDialog.setTitle(artist);
                TextView message = infoDialog.findViewById(R.id.text);
                CharSequence hldescription = Html.fromHtml(biodescription);
                message.setText(hldescription);
                ImageView image = infoDialog.findViewById(R.id.image);
                // Looks the drawable up at runtime by the name in IMGNAME; a name with no matching
                // drawable gives id 0.
                image.setImageResource(getResources().getIdentifier(IMGNAME, "drawable", getPackageName()));
                infoDialog.show();
            }
        });
        Button download = this.findViewById(R.id.download);
        download.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // With the permission already granted the save starts at once; otherwise it
                // continues in onRequestPermissionsResult after the system prompt.
                if(gunsmoke.this.hasPermissions()) {
                    gunsmoke.this.saveringtone();
                } else {
                    gunsmoke.this.requestPerms();
                }

            }
        });
        Button watch = this.findViewById(R.id.watch);
        watch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stops playback and finishes this screen before opening the video; the video
                // screen's back button starts this screen again.
                if(mp != null) {
                    mp.stop();
                }
                Intent myIntent = new Intent(v.getContext(), gunsmokewatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });
        Button stop = this.findViewById(R.id.stop);
        stop.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stops without releasing; the player stays in mp until the next listen press or
                // onDestroy releases it.
                if(mp != null) {
                    mp.stop();
                }
            }
        });
    }

    /**
     * Checks each listed permission in turn and returns false at the first one not granted, true
     * only when all are; the list holds only storage write.
     */
    private boolean hasPermissions() {
        int res = 0;
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        int length = permissions.length;
        for(int i = 0; i < length; ++i) {
            String perms = permissions[i];
            res = this.checkCallingOrSelfPermission(perms);
            if(res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The explanation comes first, and the system prompt appears only after OK and only on API
        // 23 and up; the blank negative button closes the dialog and leaves the save undone.
        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.").setPositiveButton("OK", new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gunsmoke.this.requestPermissions(permissions, PERMS_REQUEST_CODE);
                }

            }
        }).setNegativeButton(" ", new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * The PERMS_REQUEST_CODE case has no break and falls into default, so its grant result reaches
     * the save check; any other request code arrives there with writePermission false.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean writePermission = false;
        switch(requestCode) {
            case PERMS_REQUEST_CODE:
                // Starts false for an empty array, such as a cancelled request, and turns false on
                // any entry not granted: [GRANTED] gives true, while [] or [DENIED] gives false.
                boolean results = grantResults.length > 0;
                int length = grantResults.length;
                for(int i = 0; i < length; ++i) {
                    int res = grantResults[i];
                    if(!results || res != PackageManager.PERMISSION_GRANTED) {
                        results = false;
                    }
                }
                writePermission = results;
            default:
                if(writePermission) {
                    this.saveringtone();
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }

        }
    }

    /**
     * Stops playback, blocks the screen with a progress dialog, then on a worker thread downloads
     * audioUrl to ringtonePath, adds the file to the media store as a ringtone and makes it the
     * default ringtone, reporting the outcome by toast on the UI thread.
     */
    private void saveringtone() {
        if(mp != null) {
            mp.stop();
        }
        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        (new Thread() {
            public void run() {
                FileOutputStream saveit = null;
                boolean saved = false;
                try {
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    // mkdirs is tried only when the folder is missing; if that fails the dialog is
                    // dismissed and the thread returns without any toast.
                    if(!sddir.exists() && !sddir.mkdirs()) {
                        Log.e(gunsmoke.TAG, "Create dir in sdcard failed");
                        gunsmoke.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    myPD.dismiss();
                                } catch(Exception e1) {
                                    ;
                                }
                            }
                        });
                        return;
                    }
                    // The network stream opens before the output file, so a failed connection
                    // leaves saveit null and no file to delete.
                    BufferedInputStream getit = new BufferedInputStream((new URL(gunsmoke.this.audioUrl)).openStream());
                    try {
                        saveit = new FileOutputStream(gunsmoke.this.ringtonePath);
                        BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
                        try {
                            byte[] data = new byte[1024];
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream; each write passes only readed bytes, so a final chunk of 300
                            // bytes writes 300, not 1024.
                            for(int readed = getit.read(data, 0, 1024); readed != -1; readed = getit.read(data, 0, 1024)) {
                                bout.write(data, 0, readed);
                            }
                        } finally {
                            // bout is closed first because closing it flushes its buffered bytes
                            // into the file stream.
                            bout.close();
                            saveit.close();
                        }
                    } finally {
                        getit.close();
                    }
                    // saved marks only that the file is fully written; a failure in the media
                    // store steps after this is caught, keeps the file and still reports success.
                    saved = true;
                    // Register the downloaded file with the media store and make it the default ringtone
                    File ringtoneFile = new File("/storage/emulated/0/Download/audio/ringtones", gunsmoke.this.song);
                    ContentValues values = new ContentValues();
                    // _data gives the path the media store indexes; the is_ flags file it only as
                    // a ringtone, not as a notification, alarm or music.
                    values.put("_data", ringtoneFile.getAbsolutePath());
                    values.put("title", gunsmoke.this.artist);
                    values.put("mime_type", "audio/mp3");
                    values.put("artist", gunsmoke.this.artist);
                    values.put("is_ringtone", Boolean.valueOf(true));
                    values.put("is_notification", Boolean.valueOf(false));
                    values.put("is_alarm", Boolean.valueOf(false));
                    values.put("is_music", Boolean.valueOf(false));
                    // getContentUriForPath picks the media store audio table for the volume
                    // holding the path; the insert returns the new row's URI, which then becomes
                    // the default ringtone.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                    Uri newUri = gunsmoke.this.getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(gunsmoke.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch(Exception e) {
                    ;
                    // The partial file is deleted only when the output stream was opened and the
                    // write did not finish.
                    if(!saved && saveit != null) {
                        new File(gunsmoke.this.ringtonePath).delete();
                    }
                }

                // Copied into a final local so the UI runnable can read the outcome.
                final boolean ok = saved;
                gunsmoke.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            myPD.dismiss();
                            Toast.makeText(gunsmoke.this.getApplicationContext(), ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        } catch(Exception e1) {
                            ;
                        }
                    }
                });
            }
        }).start();
    }
}
