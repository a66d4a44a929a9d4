package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.keywords.Common;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher activity with the manifest's permissions
 * granted, printing its log, until it exits or -Dseconds=N pass (0 or unset: until stopped).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("seconds", 0);
        AppHarness.start();
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        AppHarness.pumpUntil(() -> Common.exitRequested, end - System.currentTimeMillis());
        System.out.println(Common.exitRequested ? "app exited" : "stopped after " + seconds + " s");
    }
}
