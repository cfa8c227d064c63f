/*
 * Shows one TV theme screen whose buttons stream the theme song, stop it, show a description
 * dialog, open the video screen, or download the song and set it as the device ringtone. The
 * playing player lives in mp. The listen handler prepares a new player on a background thread and
 * hands it to the UI thread, and pause, back, watch and stop all stop it. Saving first checks the
 * storage write permission. When it is missing, a dialog leads to the system request, and
 * onRequestPermissionsResult runs the save once the grant comes back. The save also runs on a
 * worker thread and reports through runOnUiThread.
 */
package com.dallador.ad.donate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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

public class oddcouple extends Activity {

    /**
     * The player this screen currently owns, or null when none is loaded. Only the UI thread
     * assigns it, which is why the loader thread passes its result through runOnUiThread.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * This is the same address as audioUrl in saveringtone, so the two must change together.
     */
    Uri audioUri = Uri.parse("http://themes.example/OddCouple.mp3");

    /**
     * Tags the storage request so onRequestPermissionsResult can recognise its answer; any other
     * code is treated as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;
    protected static final String TAG = null;


    /**
     * Stops playback, then finishes this screen and starts seventythree in its place.
     */
    @Override
    public void onBackPressed()
    {
        if (mp !=null) {
            mp.stop();
        }

        Intent intent = new Intent(this, seventythree.class);
        int dallador = 0;
        finish();
        startActivityForResult(intent, dallador);
    }

    /**
     * Clears paused and starts a theme that finished loading during the pause; held is only set
     * right after mp receives a non-null player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (held) { held = false; mp.start(); }
    }

    /**
     * Marks the screen paused so a load finishing now is held instead of played, then stops
     * current playback. onResume starts only held players, so a theme stopped here stays silent
     * until listen loads it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if (mp !=null) {
            mp.stop();
        }

    }

    /**
     * Releases the player's native resources and clears mp, so a later null check sees no player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mp !=null) {
            mp.release();
            mp = null;
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this step has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tvshows);

        Button listen;
        listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each press releases any earlier player before loading a fresh one, because a
                // stopped player cannot start again without being prepared anew.
                if (mp !=null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                Log.d("MP", "ONCLICK");
                // The indeterminate progress dialog covers the load and is dismissed on the UI
                // thread once create returns, whether or not it succeeded.
                final ProgressDialog myPD = ProgressDialog.show(oddcouple.this, "Please wait...","Loading the media file...", true);
                // MediaPlayer.create prepares synchronously and a network stream can take a while,
                // so it runs off the UI thread.
                new Thread() {
                    public void run() {
                        MediaPlayer created = null;
                        try{

                            Log.d("MP", "STARTING");
                            // create returns null when the stream cannot be prepared. The user is
                            // then told once the dialog is dismissed, and mp stays null.
                            created = MediaPlayer.create(oddcouple.this, audioUri);

                        }
                        catch (Exception e) { }
                        // Copied into a final local so the Runnable can capture it; mp itself is
                        // set only on the UI thread.
                        final MediaPlayer player = created;
                        runOnUiThread(new Runnable(){
                            public void run() {
                                try{

                                    myPD.dismiss();
                                }
                                catch (Exception e) { }
                                if (player == null) {
                                    Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                } else if (isDestroyed()) {
                                    player.release();
                                } else {
                                    mp = player;
                                    // Example: the user leaves the app mid-load, create finishes,
                                    // held becomes true, and the theme starts in onResume on
                                    // return.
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
        bio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(oddcouple.this);
                dialog.setContentView(R.layout.message);
                dialog.setTitle("Odd Couple");
                TextView text = dialog.findViewById(R.id.text);
                // Html.fromHtml turns the bold labels, &nbsp; and <br> tags into styled text for
                // the dialog.
                CharSequence biodesc = Html.fromHtml("<b>First Aired:</b>&nbsp; 1970 <br><br><b>Last Episode:</b> &nbsp;1975<br><br><b>Summary:</b>&nbsp; Two men, a neat freak and a slob separated from their wives, have to live together despite their differences.");
                text.setText(biodesc);
                ImageView image = dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.oddcouple);
                dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Saves at once when storage writing is already granted; otherwise requestPerms
                // explains, and the save resumes from onRequestPermissionsResult.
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


                // Playback stops before the video screen opens, so the two do not overlap; the
                // player is released later in onDestroy.
                if (mp !=null) {
                    mp.stop();
                }

                Intent myIntent = new Intent(v.getContext(), oddcouplewatch.class);
                finish();
                startActivityForResult(myIntent, 0);


                }
        });


        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops without releasing, so mp stays non-null; the next listen press releases it
                // and loads a new one.
                if (mp !=null) {
                    mp.stop();
                }


            }
        });



    }


    /**
     * Returns false at the first permission not granted to this process or its caller, and true
     * when every listed one is granted. The list holds only the storage write permission.
     */
    private boolean hasPermissions() {
        for (String perms : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }) {
            int res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    /**
     * The explanation comes first, and only OK asks the system. It asks only on API 23 and later,
     * where runtime requests exist.
     */
    private void requestPerms() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String[] perms = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(perms, PERMS_REQUEST_CODE);
                }



            }
        }).setNegativeButton(" ", new DialogInterface.OnClickListener() {
            // Cancelling just closes the dialog, and no request is made.
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });
        builder.show();
    }

    /**
     * Example: with request code 123, grantResults [GRANTED] keeps allgood true and starts the
     * save, while [GRANTED, DENIED] turns it false at the second entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // allgood starts false for an empty grantResults, as when the request is cancelled, so it
        // counts as denied and the save does not run.
        boolean allgood = grantResults.length > 0;
        switch(requestCode) {
            case PERMS_REQUEST_CODE:
                for (int res : grantResults) {
                    allgood = allgood && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                allgood = false;
                break;
        }


        if (allgood) {
            saveringtone();
        } else {
            // Check to see if the user has checked the `never show again`

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    shouldShowRequestPermissionRationale
                            (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // shouldShowRequestPermissionRationale is true only after a denial without "don't
                // ask again", so a permanent denial passes without this toast.
                Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();


            }
        }
    }

    /**
     * Downloads the theme into a fixed folder on shared storage, adds a MediaStore audio row
     * flagged as a ringtone, and makes that row the default ringtone.
     */
    private void saveringtone()
    {


        // Joined to sddir below, song must give the same path as ringtonePath. The file is written
        // through ringtonePath but registered through sddir plus song.
        String song ="OddCouple.mp3";


        String audioUrl="http://themes.example/OddCouple.mp3";

        String ringtonePath="/storage/emulated/0/Download/audio/ringtones/OddCouple.mp3";



        if (mp !=null) {
            mp.stop();
        }

        Log.d("MP", "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(oddcouple.this, "Please wait...","Saving your ringtone, go to phone settings to set it....", true);
        new Thread() {
            public void run() {
                // Declared outside the try so finally can close them whichever step fails.
                BufferedInputStream bis = null;
                BufferedOutputStream baf = null;
                // Becomes true only once the whole download is in the file and the streams are
                // closed. It decides both the cleanup in finally and the toast text.
                boolean saved = false;
                try{




                    File sddir = new File ("/storage/emulated/0/Download/audio/ringtones");

                    if (!sddir.exists())
                    {
                        // mkdirs also creates missing parents. If it fails, the IOException jumps
                        // to the catch while baf is still null, so no file is deleted.
                        if (!sddir.mkdirs())
                        {
                            Log.e(TAG, "Create dir in sdcard failed");
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }


                    URL url = new URL(audioUrl);
                    InputStream is = null;
                    is = url.openStream ();
                    bis = new BufferedInputStream ( is );
                    FileOutputStream fos = new FileOutputStream (ringtonePath);
                    baf = new BufferedOutputStream ( fos, 1024 ) ;
                    byte [ ] data= new byte [ 1024 ];
                    // read returns the count of bytes it filled, up to 1024, or -1 at the end of
                    // the stream, and only that count is written. Example: if the last read
                    // returns 452, just those 452 bytes are written from the buffer.
                    int offset = bis.read ( data, 0, 1024 ) ;
                    while( offset !=-1 )
                    {
                        baf.write ( data, 0 , offset ) ;
                        offset = bis.read ( data, 0 , 1024 ) ;
                    }
                    // Closing baf flushes its last buffered bytes into the file, so it must close
                    // before fos.
                    baf.close ( );
                    bis.close ( ) ;
                    fos.close( ) ;
                    saved = true;


                    File k = new File(sddir, song);

                    String filePath =k.getAbsolutePath();


                    ContentValues values = new ContentValues();
                    // The row points at the file through its absolute path and marks it as a
                    // ringtone only, not as a notification, alarm or music.
                    values.put(MediaStore.MediaColumns.DATA, filePath);
                    values.put(MediaStore.MediaColumns.TITLE, "Odd Couple");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "Odd Couple");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // Derives from the file's path which audio table the row is inserted into.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());



                    Uri newUri = getContentResolver().insert(uri, values);

                    // insert returns the new row's uri, which becomes the default ringtone. If
                    // either call throws, saved is already true, so the file stays and the toast
                    // reports success.
                    RingtoneManager
                            .setActualDefaultRingtoneUri(oddcouple.this,
                                    RingtoneManager.TYPE_RINGTONE, newUri);




                }
                catch (Exception e) { }
                finally
                {
                    // These repeat the closes above but matter when the copy stopped midway. Each
                    // close is guarded on its own, so one failing does not skip the other.
                    try { if (baf != null) baf.close(); } catch (Exception e) { }
                    try { if (bis != null) bis.close(); } catch (Exception e) { }
                    // A partial file is removed only when the output was opened and the copy did
                    // not finish. Example: the connection drops after 3 KB, so saved is false, baf
                    // is set, and the truncated file is deleted.
                    if (!saved && baf != null) new File(ringtonePath).delete();
                }
                final boolean ok = saved;
                // This runs whether or not the try completed. It closes the progress dialog and
                // shows whether the ringtone was saved.
                runOnUiThread(new Runnable(){
                    public void run() {
                        try{

                            // Runs whether the save finished or not, so the progress dialog never
                            // stays on screen after the thread ends.
                            myPD.dismiss();
                            Context context = getApplicationContext();
                            CharSequence text = ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.";
                            int duration = Toast.LENGTH_LONG;

                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();


                        }
                        catch (Exception e) { }
                    }
                });
            }
        }.start();




    }




}
