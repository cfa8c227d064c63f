/*
 * Runs each job of the Stargate SG-1 screen, reached through the 1990s M-Z page: Listen, Stop,
 * Bio, Download and Watch. Before each test the theme is served with a fresh body, so a saved
 * ringtone can be matched byte for byte against this run. Background work is awaited with
 * Walk.until, which runs the main looper until a condition holds. assertHeldWhileAway, assertSaved
 * and assertNotSaved are shared with ShowSweepTest.
 */
package com.dallador.ad.donate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each job of a show screen, started as a user starts it: MainActivity, 1990s M-Z, Stargate SG-1. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {
    static final String THEME = "http://media.example/stargatesgone.mp3";
    static final String SAVED = "The ringtone has been saved, please select it in your phones settings.";
    static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private byte[] served;

    @Before
    public void serveTheTheme() {
        // System.nanoTime makes the body differ on each run, so a ringtone file left by an earlier
        // run can't match served.
        served = Walk.serve(THEME, "stargate theme " + System.nanoTime());
    }

    private static Activity show() {
        // Each call launches the app and taps through again, so every call returns a new screen
        // instance.
        return Walk.toShow("ninetythree", "Stargate SG-1");
    }

    @Test
    public void listenPlaysTheShowsThemeAndStopStopsIt() {
        Activity show = show();
        // Media info for the theme's data source lets the shadow player load it; 60_000 is its
        // length in milliseconds and 0 its preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(show, Uri.parse(THEME)),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Walk.click(show, "listen");
        // Loading runs behind a progress dialog, so the test polls the screen's mp field until its
        // shadow reports STARTED.
        Walk.until("the player to start", () -> ((stargate) show).mp != null
                && shadowOf(((stargate) show).mp).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer player = ((stargate) show).mp;
        assertEquals(Uri.parse(THEME), shadowOf(player).getSourceUri());
        // The latest dialog is the load's progress dialog, which must be closed once playback is
        // running.
        Walk.until("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());

        Walk.click(show, "stop");
        // Walk.click has already run the main looper, so the stopped state is checked without
        // waiting.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    }

    @Test
    public void aThemeThatCannotLoadIsToldAndOneLoadedAfterTheScreenEndedNeverPlays() {
        Activity show = show();
        // In this test the theme has no media info added yet, so the load fails and the screen
        // must say so in a toast.
        Walk.click(show, "listen");
        Walk.until("the load to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The media file could not be loaded.", ShadowToast.getTextOfLatestToast());

        // From here the theme can load, and the create listener records every MediaPlayer the app
        // builds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(show, Uri.parse(THEME)),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        Activity ended = show();
        // Walk.opened is the controller of the screen just opened, used to drive its lifecycle as
        // the system would.
        ActivityController<? extends Activity> screen = Walk.opened;
        // performClick without idling the looper lets the screen be destroyed before the load's
        // result reaches the main thread.
        Walk.view(ended, "listen").performClick();
        screen.pause().stop().destroy();
        Walk.until("the load to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Exactly one player was built, and it must end released (END) rather than playing for a
        // screen that is gone.
        assertEquals(1, created.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
    }

    /** Listen, then Home before the theme has loaded: it plays only once the user is back. */
    static void assertHeldWhileAway(Activity show, String theme) {
        // The theme parameter lets ShowSweepTest run this same check for every show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(show, Uri.parse(theme)),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        // Captured before the click, while it still belongs to this show screen.
        ActivityController<? extends Activity> screen = Walk.opened;
        Walk.view(show, "listen").performClick();
        // Pause and stop without destroy, as pressing Home does; the load then finishes while the
        // screen is stopped.
        screen.pause().stop();
        Walk.until("the load to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, created.size());
        assertEquals(Uri.parse(theme), shadowOf(created.get(0)).getSourceUri());
        // PREPARED means the theme loaded but the player was held back from starting while the
        // screen was away.
        assertEquals("playing while away", ShadowMediaPlayer.State.PREPARED, shadowOf(created.get(0)).getState());
        // restart then resume brings the screen back to the front, which must start the held
        // player.
        screen.restart().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created.get(0)).getState());
        Walk.click(show, "stop");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(created.get(0)).getState());
    }

    @Test
    public void aThemeThatLoadsWhileTheScreenIsAwayStartsWhenItReturns() {
        assertHeldWhileAway(show(), THEME);
    }

    @Test
    public void bioShowsTitleBioAndPicture() {
        Activity show = show();
        Walk.click(show, "bio");
        Dialog bio = ShadowDialog.getLatestDialog();
        assertTrue(bio.isShowing());
        assertEquals("Stargate SG-1", shadowOf(bio).getTitle().toString());
        String text = ((TextView) bio.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.startsWith("First Aired:\u00a0 1997") && text.contains("Last Episode: \u00a02007")
                && text.contains("Summary:\u00a0 A secret military team"));
        Drawable picture = ((ImageView) bio.findViewById(R.id.image)).getDrawable();
        assertNotNull(picture);
        // A positive intrinsic width shows that the drawable holds a real image.
        assertTrue(picture.getIntrinsicWidth() > 0);
    }

    /** Waits for the save to end and checks the file, the MediaStore row and the toast. */
    static void assertSaved(Activity show, String address, byte[] served, String title) throws Exception {
        // The path the save should write, used to find the matching MediaStore insert.
        String file = Walk.ringtone(address).getAbsolutePath();
        ShadowContentResolver resolver = shadowOf(show.getContentResolver());
        // The success toast marks the end of the background save, so the test waits for it before
        // reading the file.
        Walk.until(show.getLocalClassName() + "'s save", () -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // The file must hold exactly the bytes Walk.serve published for this address.
        assertArrayEquals(show.getLocalClassName(), served, Files.readAllBytes(Walk.ringtone(address).toPath()));
        ContentValues row = null;
        // Scans every insert on the resolver; the last one whose DATA column is the file's path is
        // kept.
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            if (file.equals(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA))) {
                row = insert.getContentValues();
            }
        }
        assertNotNull(show.getLocalClassName() + " inserted no row for " + file, row);
        assertEquals(show.getLocalClassName(), title, row.getAsString(MediaStore.MediaColumns.TITLE));
        // The row must mark the audio as a ringtone.
        assertEquals(show.getLocalClassName(), Boolean.TRUE, row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
    }

    @Test
    public void downloadWithThePermissionSavesTheThemeAsRingtone() throws Exception {
        // With the permission granted up front, Download saves without first showing the
        // explanation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        Activity show = show();
        Walk.click(show, "download");
        assertSaved(show, THEME, served, "Stargate SG-1");
    }

    /** Waits for the save to end and checks that it closed its dialog and said that it failed. */
    static void assertNotSaved() {
        // Any toast marks the end of the save, since each caller starts with no toast or resets
        // them first.
        Walk.until("the save to end", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The ringtone could not be saved.", ShadowToast.getTextOfLatestToast());
        // The latest dialog, the save's progress dialog, must be closed even though the save
        // failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSaveThatFailsClosesItsDialogAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // With null content nothing is served at the address, so this first save fails on the
        // download.
        Walk.serve(THEME, null);
        Activity show = show();
        Walk.click(show, "download");
        assertNotSaved();

        // The theme is served again, so the second failure must come from the file system.
        Walk.serve(THEME, "stargate theme");
        // Two parents up from the ringtone file is the audio folder, since the ringtone sits in
        // audio/ringtones.
        File audio = Walk.ringtone(THEME).getParentFile().getParentFile();
        File aside = new File(audio.getPath() + ".aside");
        // An existing audio folder is moved aside so a plain file can take its name, and ringtones
        // then can't be made under it.
        assertTrue(!audio.exists() || audio.renameTo(aside));
        try {
            assertTrue("the ringtones folder can't be made under a file", audio.createNewFile());
            ShadowToast.reset();
            Walk.click(show, "download");
            assertNotSaved();
        } finally {
            audio.delete();
            aside.renameTo(audio);
        }
    }

    /** Clicks Download without the permission, checks the explanation and presses its OK. */
    private static ShadowActivity.PermissionsRequest explainAndAsk(Activity show) {
        // Denying the permission makes Download show an explanation instead of saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION);
        Walk.click(show, "download");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        assertTrue(shadowOf(explanation).getMessage().toString().startsWith("In order to save your ringtone"));
        // No toast yet: the explanation comes before any message.
        assertNull(ShadowToast.getTextOfLatestToast());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission request follows the OK and may not have been made yet, so the test waits
        // for it.
        Walk.until("the request", () -> shadowOf(show).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(show).getLastRequestedPermission();
        // Only the write permission is asked for.
        assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);
        return request;
    }

    @Test
    public void downloadWithoutThePermissionExplainsAsksAndSavesOnGrant() throws Exception {
        Activity show = show();
        ShadowActivity.PermissionsRequest request = explainAndAsk(show);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // The test delivers the answer itself, with the request's own code and permissions and a
        // granted result, so the save must then run.
        show.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertSaved(show, THEME, served, "Stargate SG-1");
    }

    @Test
    public void aRefusalSavesNothingAndSaysDeniedWhileTheRationaleMayShow() {
        Activity show = show();
        ShadowActivity.PermissionsRequest request = explainAndAsk(show);
        int[] refused = {PackageManager.PERMISSION_DENIED};

        // An interrupted request answers with no results at all.
        show.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // An empty answer must not start a save, so no progress dialog may be the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // When the rationale would not show, a refusal must give no toast.
        shadowOf(show.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        show.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertNull(ShadowToast.getTextOfLatestToast());

        // When the rationale may show, the refusal must be reported in a toast.
        shadowOf(show.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        show.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals("Storage Permissions denied.", ShadowToast.getTextOfLatestToast());
        // None of the three answers may write the ringtone file.
        assertFalse(Walk.ringtone(THEME).exists());
    }

    @Test
    public void watchPlaysTheShowsVideoAndBackReturnsToTheShow() {
        // Watch finishes the show screen and opens its video screen.
        Activity watch = Walk.clickThrough(show(), "watch");
        assertEquals(stargatewatch.class, watch.getClass());
        ShadowVideoView video = shadowOf((VideoView) watch.findViewById(R.id.VideoView));
        // The video address differs from the theme's only in its extension.
        assertEquals("http://media.example/stargatesgone.mp4", video.getVideoURIString());
        // START means the video view was told to start when the screen opened.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Back from the video screen must reopen the show screen.
        assertEquals(stargate.class, Walk.back(watch).getClass());
    }
}
