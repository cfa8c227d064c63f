package com.dallador.ad.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mediaserver.MediaServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** The controller of the screen opened last, to end it as the system does. */
    static ActivityController<? extends Activity> opened;

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            opened = Robolectric.buildActivity(type, intent).setup();
            return opened.get();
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

    /** The button that shows text, as a user finds it. */
    static Button button(Activity activity, String text) {
        List<Button> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        assertTrue(activity.getLocalClassName() + " has no one button " + text, found.size() == 1);
        return found.get(0);
    }

    /** The labels of the buttons on the screen, top to bottom. */
    static List<String> labels(Activity activity) {
        List<Button> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), null, found);
        List<String> labels = new ArrayList<>();
        for (Button button : found) {
            labels.add(button.getText().toString());
        }
        return labels;
    }

    private static void collect(View view, String text, List<Button> found) {
        if (view instanceof Button && (text == null || text.equals(((Button) view).getText().toString()))) {
            found.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    static Activity clickThrough(Activity activity, String idName) {
        click(activity, idName);
        return next(activity);
    }

    static Activity tap(Activity activity, String text) {
        button(activity, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(activity);
    }

    /** The labels clicked from MainActivity to reach each menu page. */
    static final Map<String, String[]> ROUTES = Map.ofEntries(
            Map.entry("fifties", new String[] {"1950s A-L"}),
            Map.entry("fiftiesthree", new String[] {"1950s M-Z"}),
            Map.entry("sixty", new String[] {"1960s", "A - L"}),
            Map.entry("sixtythree", new String[] {"1960s", "M - Z"}),
            Map.entry("seventy", new String[] {"1970s A-L"}),
            Map.entry("seventythree", new String[] {"1970s M-Z"}),
            Map.entry("eighty", new String[] {"1980s", "A - L"}),
            Map.entry("eightythree", new String[] {"1980s", "M - Z"}),
            Map.entry("ninety", new String[] {"1990s A-L"}),
            Map.entry("ninetythree", new String[] {"1990s M-Z"}),
            Map.entry("twothou", new String[] {"2000s A-L"}),
            Map.entry("twothouthree", new String[] {"2000s M-Z"}),
            Map.entry("today", new String[] {"Today A-L"}),
            Map.entry("todaythree", new String[] {"Today M-Z"}));

    /** Starts the app and clicks through the menus to the page, then to the show titled so. */
    static Activity toShow(String page, String title) {
        return tap(toPage(page), title);
    }

    static Activity toPage(String page) {
        Activity screen = launch();
        for (String label : ROUTES.get(page)) {
            screen = tap(screen, label);
        }
        assertEquals(page, screen.getLocalClassName());
        return screen;
    }

    /** A row of shows.tsv: class, menu page, title, theme address, video address. */
    static List<String[]> shows() {
        try (InputStream in = Walk.class.getResourceAsStream("/shows.tsv")) {
            List<String[]> rows = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static MediaServer server;
    private static Path served;

    /**
     * Has the media server stand-in serve content at address, the app's requests going to it, and
     * removes the ringtone that a save of it would write. Returns the bytes served; with content
     * null, nothing is served there.
     */
    static byte[] serve(String address, String content) {
        try {
            if (server == null) {
                served = Files.createTempDirectory("served");
                server = new MediaServer(served, 0);
            }
            server.becomeHttpProxy();
            URI uri = URI.create(address);
            Path file = served.resolve(uri.getHost()).resolve(uri.getPath().substring(1));
            Files.createDirectories(file.getParent());
            Files.deleteIfExists(ringtone(address).toPath());
            if (content == null) {
                Files.deleteIfExists(file);
                return null;
            }
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            Files.write(file, bytes);
            return bytes;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static ServerSocket cutter;

    /**
     * Has every request of the app answered by a connection that drops in the middle of the body,
     * until the next serve.
     */
    static void cutShort() {
        try {
            if (cutter == null) {
                cutter = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread answers = new Thread(() -> {
                    while (true) {
                        try (Socket socket = cutter.accept()) {
                            InputStream request = socket.getInputStream();
                            for (int last = 0, c; last != 0x0d0a0d0a && (c = request.read()) != -1; ) {
                                last = last << 8 | c;
                            }
                            OutputStream out = socket.getOutputStream();
                            out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes(StandardCharsets.US_ASCII));
                            out.write(new byte[3000]);
                        } catch (IOException e) {
                            // the next connection is answered alike
                        }
                    }
                });
                answers.setDaemon(true);
                answers.start();
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(cutter.getLocalPort()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Where saving the theme at address puts it. */
    static File ringtone(String address) {
        return new File("/storage/emulated/0/Download/audio/ringtones", address.substring(address.lastIndexOf('/') + 1));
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
