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
    private AppHarness() {
    }

    static ActivityController<main> start() throws Exception {
        ShadowLog.stream = System.out;
        Common.exitRequested = false;
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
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
}
