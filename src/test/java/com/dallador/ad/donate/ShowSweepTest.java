/*
 * Sweeps every row of shows.tsv through the jobs that ShowJobsTest runs on one show: Bio, Listen
 * with Home during the load, Download granted, then failing, then cut short, and Watch. Failures
 * are gathered per show instead of stopping the test, so one run reports every broken show at
 * once.
 */
package com.dallador.ad.donate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Bio, Listen and Home during its load, Stop, Download (granted, then failing, then cut short) and
 * Watch on every show screen, each reached from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowSweepTest {

    @Test
    public void everyShowGivesItsOwnBioThemeRingtoneAndVideo() {
        // The permission is granted once for the whole sweep, so each Download saves without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ShowJobsTest.PERMISSION);
        List<String> wrong = new ArrayList<>();
        for (String[] row : Walk.shows()) {
            // The columns of shows.tsv, in the order Walk.shows reads them.
            String name = row[0], page = row[1], title = row[2], theme = row[3], video = row[4];
            try {
                Activity show = Walk.toShow(page, title);
                // The show screen's class name must equal the row's first column.
                assertEquals(name, show.getLocalClassName());

                Walk.click(show, "bio");
                Dialog bio = ShadowDialog.getLatestDialog();
                assertTrue(bio.isShowing());
                assertEquals(title, shadowOf(bio).getTitle().toString());
                String text = ((TextView) bio.findViewById(R.id.text)).getText().toString();
                assertTrue(text, text.contains("First Aired:") && text.contains("Last Episode:")
                        && text.contains("Summary:"));
                Drawable picture = ((ImageView) bio.findViewById(R.id.image)).getDrawable();
                assertNotNull("no picture", picture);
                // Dismissed so that later latest-dialog checks see the load and save dialogs, not
                // this one.
                bio.dismiss();

                ShowJobsTest.assertHeldWhileAway(show, theme);

                // Toasts are cleared so each save waits only for its own toast.
                ShadowToast.reset();
                byte[] served = Walk.serve(theme, name + " theme " + System.nanoTime());
                Walk.click(show, "download");
                ShowJobsTest.assertSaved(show, theme, served, title);
                ShadowToast.reset();
                // Nothing is served now, and serve has deleted the ringtone, so it is written
                // back; the failed save must leave that file untouched.
                Walk.serve(theme, null);
                Files.write(Walk.ringtone(theme).toPath(), served);
                Walk.click(show, "download");
                ShowJobsTest.assertNotSaved();
                assertArrayEquals("a failed save kept no earlier ringtone", served, Files.readAllBytes(Walk.ringtone(theme).toPath()));
                ShadowToast.reset();
                // Every request now gets a connection that drops mid-body; the save must fail and
                // must not leave a partial file.
                Walk.cutShort();
                Walk.click(show, "download");
                ShowJobsTest.assertNotSaved();
                assertFalse("a save cut short left its part", Walk.ringtone(theme).exists());

                // The show screen is reached again from the launcher, because the screen used
                // above was left open on its own earlier jobs.
                Activity watch = Walk.clickThrough(Walk.toShow(page, title), "watch");
                // Each show's video screen class is the show's class name followed by watch.
                assertEquals(name + "watch", watch.getLocalClassName());
                ShadowVideoView player = shadowOf((VideoView) watch.findViewById(R.id.VideoView));
                assertEquals(video, player.getVideoURIString());
                assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
                assertEquals(name, Walk.back(watch).getLocalClassName());
            } catch (Throwable e) {
                wrong.add(name + ": " + e);
            }
        }
        // The message lists every failing show, one per line.
        assertTrue(wrong.size() + " shows wrong:\n" + String.join("\n", wrong), wrong.isEmpty());
    }
}
