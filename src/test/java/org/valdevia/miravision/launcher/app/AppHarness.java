package org.valdevia.miravision.launcher.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import anywheresoftware.b4a.keywords.Common;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app the way Android does (the launcher activity, main) and pumps its main looper in real time. */
final class AppHarness {
    /** The device's Android ID, which every device has and Robolectric's does not (README names it). */
    static final String DEVICE_ID = "5a3f0c2e9b7d4168";

    private AppHarness() {
    }

    static ActivityController<main> start() throws Exception {
        return start(null);
    }

    /**
     * With config values given, lays out the data directory as the first run does, with those values put
     * into the default config.json, so that the servers start on the test's ports; the queues are then
     * read into the database by the page's own _readkioskconfig.
     */
    static ActivityController<main> start(java.util.Map<String, Object> config) throws Exception {
        ShadowLog.stream = System.out;
        if (config != null) {
            Application app = RuntimeEnvironment.getApplication();
            java.io.File dir = new java.io.File(app.getExternalFilesDir(null), "queues_config");
            new java.io.File(dir, "images").mkdirs();
            org.json.JSONObject json = new org.json.JSONObject(new String(asset("config.json"), "UTF-8"));
            for (java.util.Map.Entry<String, Object> e : config.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            java.nio.file.Files.writeString(new java.io.File(dir, "config.json").toPath(), json.toString());
            java.nio.file.Files.writeString(new java.io.File(dir, "first_run_done.txt").toPath(), "1");
            for (String name : new String[] {"logo_partner.png", "ticket_paper.txt", "dingdong.wav"}) {
                java.nio.file.Files.write(new java.io.File(dir, name).toPath(), asset(name));
            }
        }
        ActivityController<main> controller = startActivity();
        if (config != null) {
            page()._readkioskconfig(true);
        }
        return controller;
    }

    static byte[] asset(String name) throws java.io.IOException {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static ActivityController<main> startActivity() throws Exception {
        Common.exitRequested = false;
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, DEVICE_ID);
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        pump(200);
        return controller;
    }

    /** Runs the main looper for ms of real time, the clock following the wall clock. */
    static void pump(long ms) throws InterruptedException {
        pumpUntil(() -> false, ms);
    }

    static boolean pumpUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    static b4xmainpage page() {
        return b4xpages._mainpage(main.processBA);
    }

    /** Stops the servers the app started, so that the next test starts clean. */
    static void stop() {
        b4xmainpage page = page();
        if (page == null) {
            return;
        }
        Runnable[] stops = {
            () -> quietly(() -> page._httpserver._stop()),
            () -> quietly(() -> page._ftpsrv._stop()),
            () -> quietly(() -> page._websocket._stop()),
        };
        for (Runnable r : stops) {
            r.run();
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void quietly(Step step) {
        try {
            step.run();
        } catch (Exception | Error ignored) {
            // a server that never started has nothing to stop
        }
    }

    /** Runs a blocking task (a client call) on another thread while the main looper keeps pumping. */
    static <T> T background(java.util.concurrent.Callable<T> task, long timeoutMs) throws Exception {
        java.util.concurrent.FutureTask<T> future = new java.util.concurrent.FutureTask<>(task);
        new Thread(future).start();
        if (!pumpUntil(future::isDone, timeoutMs)) {
            throw new AssertionError("no answer within " + timeoutMs + " ms");
        }
        return future.get();
    }

    /** GET through a real HTTP client, from another thread: {status, body}. */
    static String[] get(String url) throws Exception {
        return background(() -> {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            return new String[] {String.valueOf(c.getResponseCode()), body};
        }, 15000);
    }

    static int freePort() throws java.io.IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private static final java.util.Set<android.app.Dialog> ANSWERED =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Answers the next modal input dialog (BetterDialogs.InputBox, InputDialog) that shows and no earlier
     * call answers: types the text and presses the button (a DialogInterface.BUTTON_* id). The answer runs
     * from the main looper, inside the dialog's own message loop.
     */
    static void answer(String text, int button) {
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                android.widget.EditText edit = d == null ? null : d.findViewById(android.R.id.edit);
                if (edit == null || !d.isShowing() || !ANSWERED.add(d)) {
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(this, 10);
                    return;
                }
                edit.setText(text);
                ((android.app.AlertDialog) d).getButton(button).performClick();
            }
        });
    }

    /** Everything a device's stream gets, gathered on a reader thread. */
    static java.io.ByteArrayOutputStream collect(java.io.InputStream in) {
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        Thread t = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = in.read(b)) > 0; ) {
                    synchronized (got) {
                        got.write(b, 0, n);
                    }
                }
            } catch (Exception ended) {
                // the writer went away
            }
        });
        t.setDaemon(true);
        t.start();
        return got;
    }
}
