/*
 * Gives one TV theme its own screen, with buttons to stream the theme song, show an HTML bio
 * dialog with a drawable, save the song as the device ringtone, or open the matching video screen.
 * The listen and save buttons each run their blocking work on a new thread. Each hands the result
 * back through runOnUiThread, where the progress dialog is dismissed and a toast reports failure.
 * The lifecycle methods and every button share the player in mp, so each path stops or releases it
 * before replacing it or leaving. Saving first checks the write-storage permission; if it is
 * missing, requestPerms asks for it and onRequestPermissionsResult resumes the save once granted.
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

public class sonsofanarchy extends Activity
{
    /**
     * File name that saveringtone registers with MediaStore under the ringtones directory; it has
     * to match the last part of ringtonePath.
     */
    String song = "sonsofanarchy.mp3";
    String IMGNAME = "sonsofanarchy";
    /**
     * Used twice: parsed into audioUri for streaming, and opened directly as a URL when saving, so
     * both paths fetch the same file.
     */
    String audioUrl = "http://dallador.example/sonsofanarchy.mp3";
    /**
     * Parsed once when the activity is built, so changing audioUrl later does not update it.
     */
    Uri audioUri = Uri.parse(audioUrl);
    /**
     * Download target; must equal the directory created in saveringtone plus song, or the
     * MediaStore row would point at a file that was never written.
     */
    String ringtonePath = "/storage/emulated/0/Download/audio/ringtones/sonsofanarchy.mp3";
    String artist = "Sons of Anarchy";
    /**
     * Rendered with Html.fromHtml in the bio dialog, so the b, br and nbsp tags become bold text,
     * line breaks and spaces.
     */
    String biodescription = "<b>First Aired:</b>&nbsp; 2008 <br><br><b>Last Episode:</b> &nbsp;2014<br><br><b>Summary:</b>&nbsp; A man in his early 30s struggles to find a balance in his life between being a new dad and his involvement in a motorcycle club.";
    protected static final String TAG = null;
    /**
     * Null until a load succeeds and set back to null on release, which is why every use is
     * guarded by a null check.
     */
    MediaPlayer mp = null;
    // A theme that finishes loading while the screen is paused waits for resume.
    boolean paused, held;
    /**
     * Any value works as long as onRequestPermissionsResult compares against this same constant; a
     * result carrying another code counts as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 123;

    public void onBackPressed()
    {
        if (mp!=null) mp.stop();

        // Back leads to twothouthree by finishing this screen and starting that activity; request
        // code 0 has no handler in this class.
        Intent myIntent = new Intent(this, twothouthree.class);
        finish();
        startActivityForResult(myIntent, 0);
    }

    @Override
    protected void onResume() {
          super.onResume();
          paused = false;
          // held is only set right after mp is assigned a loaded player, so mp is non-null
          // whenever this start runs.
          if (held) { held = false; mp.start(); }
    }

    @Override
    protected void onPause()
    {     
          super.onPause();
          // Once paused is set, a load that finishes on the worker thread is parked in held
          // instead of starting.
          paused = true;
          if (mp!=null) mp.stop();
     }

    @Override
    protected void onDestroy()
    {
        // A player still loading when this runs is released by its own UI callback instead,
        // because isDestroyed is true by then.
        if (mp!=null) { mp.release(); mp = null; }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content, so this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tvshows);

        Button listen = findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View mview)
             {
                if (mp!=null) { mp.release(); mp = null; }
                Log.d("MP",  "ONCLICK");
                // Indeterminate, so it spins until the worker thread's callback dismisses it.
                final ProgressDialog myPD = ProgressDialog.show(sonsofanarchy.this, "Please wait...", "Loading the media file...", true); 
                new Thread()
                {
                    public void run()
                    {
                        MediaPlayer created = null;
                        try
                        {
                            Log.d("MP",  "STARTING");

                            // MediaPlayer.create prepares the stream synchronously, so it runs off
                            // the UI thread. If it returns null or throws, the user is told.
                            created = MediaPlayer.create(sonsofanarchy.this, audioUri);
                        }
                        catch (Exception e) { }
                        // Copied into a final local so the anonymous Runnable below can capture
                        // it.
                        final MediaPlayer player = created;

                        // Dismissal is posted to the UI thread because dialogs may only be touched
                        // there. It runs whether or not the load succeeded.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                try { myPD.dismiss(); } catch (Exception e) { }
                                // Three outcomes: no player gives a toast; a player arriving after
                                // the activity was destroyed is released because nothing else
                                // would; otherwise it becomes mp and starts now or waits in held
                                // for onResume.
                                if (player == null) Toast.makeText(getApplicationContext(), "The media file could not be loaded.", Toast.LENGTH_LONG).show();
                                else if (isDestroyed()) player.release();
                                else
                                {
                                    mp = player;
                                    if (paused) held = true; else mp.start();
                                    Log.d("MP",  "STARTED");
                                }
                            }
                        });
                    }
                }.start();
            }
        });

        Button bio = findViewById(R.id.bio);
        bio.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View mview)
            {
                 final Dialog dialog = new Dialog(sonsofanarchy.this);
                 dialog.setContentView(R.layout.message);
                 dialog.setTitle(artist);

                 TextView text = dialog.findViewById(R.id.text);
                 Spanned biobody = Html.fromHtml(biodescription);
                 text.setText(biobody);

                 ImageView image = dialog.findViewById(R.id.image);
                 // getIdentifier finds the drawable by the name in IMGNAME at run time and returns
                 // 0 when no drawable has that name.
                 image.setImageResource(getResources().getIdentifier(IMGNAME,"drawable", getPackageName() ));

                 dialog.show();
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View mview)
            {
                // With permission already granted the save starts at once; otherwise the
                // explanation dialog runs first and the save resumes from
                // onRequestPermissionsResult.
                if(hasPermissions()) saveringtone();
                else requestPerms();
            }
        });

        Button watch = findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View mview)
            {
                // The theme is stopped and this screen finished before the video screen opens; its
                // back button starts a fresh instance of this activity.
                if (mp!=null) mp.stop();
                Intent myIntent = new Intent(mview.getContext(), sonsofanarchywatch.class);
                finish();
                startActivityForResult(myIntent, 0);
            }
        });

        Button stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View runthis)
            {
                // Only stops; the player stays in mp until the next listen tap or onDestroy
                // releases it.
                if (mp!=null) mp.stop();
            }
        });
    }


    /**
     * Returns true only when every entry in perms is granted; the first one not granted returns
     * false at once.
     */
    private boolean hasPermissions()
    {
        boolean granted = false;
        String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };

        for (String perm: perms)
        {
            int res = checkCallingOrSelfPermission(perm);
            if(res != PackageManager.PERMISSION_GRANTED) return granted;
        }
        granted = true;
        return granted;
    }

    private void requestPerms()
    {
        // Only OK leads on to the system prompt; the blank negative button closes the dialog
        // without asking.
        AlertDialog.Builder musicapp = new AlertDialog.Builder(this);
        musicapp.setMessage("In order to save your ringtone, you will need to allow this app to write to your devices storage. Please accept the storage permission request after pressing OK.")
        .setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
                // Runtime permission requests exist only from API 23, so on older versions OK just
                // closes the dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(perms, PERMS_REQUEST_CODE);
            }
        })

        .setNegativeButton(" ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}});

        musicapp.show();
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] result)
    {
        // Starting from result.length > 0 makes an empty result count as denied. For example,
        // {GRANTED} gives true, and {GRANTED, DENIED} gives false.
        boolean allperms = result.length > 0;
        switch(requestCode)
        {
            case PERMS_REQUEST_CODE:
                for (int res: result)
                {
                    allperms = allperms && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                allperms = false;
                break;
        }
        if(allperms)
        {
            saveringtone();
        }
        else
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The toast appears only while the system would still show a rationale; after the
                // user chose not to be asked again, a denial is silent.
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(this, "Storage Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }






    /**
     * Downloads audioUrl to ringtonePath on a worker thread, registers the file with MediaStore
     * and sets it as the default ringtone. The local saved flag drives both the cleanup in finally
     * and the final toast.
     */
    private void saveringtone()
    {
        if (mp!=null) mp.stop();
        Log.d("MP",  "ONCLICK");
        final ProgressDialog myPD = ProgressDialog.show(sonsofanarchy.this, "Please wait...", "Saving your ringtone, go to phone settings to set it....", true);
        new Thread()
        {
            public void run()
            {
                BufferedInputStream getit = null;
                BufferedOutputStream bout = null;
                boolean saved = false;
                try
                {
                    // The directory is created on first use, and a failed mkdirs ends the save
                    // here.
                    File sddir = new File("/storage/emulated/0/Download/audio/ringtones");
                    if( !sddir.exists() )
                    {
                        boolean madedirs = sddir.mkdirs();
                        if(!madedirs)
                        {
                            Log.e(TAG, "Create dir in sdcard failed");
                            // Throwing lands in the empty catch, so saved stays false and the user
                            // sees the could-not-be-saved toast.
                            throw new IOException("Create dir in sdcard failed");
                        }
                    }
                    getit = new BufferedInputStream(new URL(audioUrl).openStream());
                    FileOutputStream saveit = new FileOutputStream(ringtonePath);
                    bout = new BufferedOutputStream(saveit,1024);

                    byte data[] = new byte[1024];
                    // Copies in chunks of up to 1024 bytes until read returns -1. For a 2500-byte
                    // file the reads might return 1024, 1024 and 452, then -1, and each write uses
                    // exactly the count read.
                    int readed = getit.read(data,0,1024);
                    while(readed != -1)
                    {
                        bout.write(data,0, readed);
                        readed = getit.read(data,0,1024);
                    }
                    // bout is closed first so its buffered bytes are flushed into saveit before
                    // the file is closed.
                    bout.close();
                    getit.close();
                    saveit.close();
                    // Set only after the copy and the closes succeed, so any earlier error leaves
                    // the partial file to be deleted in finally. A MediaStore failure after this
                    // point still reports success.
                    saved = true;

                    File k = new File("/storage/emulated/0/Download/audio/ringtones", song);
                    ContentValues values = new ContentValues();

                    // DATA points the MediaStore row at the file just written, which is the same
                    // path as ringtonePath.
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, artist);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    // Marks the entry as a ringtone only, not a notification sound, alarm or music
                    // track.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    //Insert it into the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // insert returns the Uri of the new row, and that Uri, not the file path, is
                    // what becomes the default ringtone.
                    Uri newUri = sonsofanarchy.this.getContentResolver().insert(uri, values); 

                    // An exception here is swallowed by the empty catch; the file is already
                    // saved.
                    RingtoneManager.setActualDefaultRingtoneUri(sonsofanarchy.this, RingtoneManager.TYPE_RINGTONE, newUri);
                }
                catch (Exception e) { }
                finally
                {
                    // These closes cover the case where an exception skipped the ones in the try;
                    // each failure is ignored so the next step still runs.
                    try { if (bout != null) bout.close(); } catch (Exception e) { }
                    try { if (getit != null) getit.close(); } catch (Exception e) { }
                    // A non-null bout means the output file was opened, so a failed download is
                    // removed; if the URL or directory step failed, no file exists and nothing is
                    // deleted.
                    if (!saved && bout != null) new File(ringtonePath).delete();
                }
                // A final copy for the Runnable to capture, because saved itself is reassigned.
                final boolean ok = saved;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            myPD.dismiss();
                            Toast.makeText(getApplicationContext(),ok ? "The ringtone has been saved, please select it in your phones settings." : "The ringtone could not be saved.", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) { }
                    }
                });
            }
        }.start();
    }
}
