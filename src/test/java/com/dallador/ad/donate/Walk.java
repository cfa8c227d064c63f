package com.dallador.ad.donate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Drives the app as a user does: starts it from its launcher entry, clicks and presses Back. */
final class Walk {
    private Walk() {
    }

    /** The activity that the manifest's launcher entry starts. */
    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher entry", launcher);
        return open(launcher);
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class for " + intent.getComponent(), e);
        }
    }

    static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        assertNotNull(activity.getLocalClassName() + " has no view " + idName, view);
        return view;
    }

    /** Clicks the view and lets the main thread run what the click posted. */
    static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that activity started in its own place, opened. */
    static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getLocalClassName() + " opened nothing", intent);
        assertTrue(activity.getLocalClassName() + " stays behind the next screen", activity.isFinishing());
        return open(intent);
    }

    static Activity clickThrough(Activity activity, String idName) {
        click(activity, idName);
        return next(activity);
    }

    static Activity back(Activity activity) {
        activity.onBackPressed();
        return next(activity);
    }

    /** Runs the main thread until done holds, as a background job of the app ends. */
    static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
