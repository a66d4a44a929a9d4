/*
 * Robolectric tests with native graphics, so logo files decode to real bitmaps, start the app
 * through AppHarness and then switch pages with b4xpages. One test shows the vertical kiosk page,
 * waits for each logo to load or fail, and clicks its devel and back buttons before showing the
 * horizontal page. The other test feeds the Wi-Fi manager shadow a scan and a connection and
 * checks the toast that follows. AppHarness.pumpUntil takes a condition and a timeout in
 * milliseconds and returns whether the condition came true, so later loading is waited for rather
 * than assumed.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The kiosk pages added by the main page, and the Wi-Fi scan started with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmap decoding
public class MainPagePagesTest {
    @After
    public void tearDown() {
        // Each test starts the app through AppHarness, so it is stopped after every test whatever
        // the outcome.
        AppHarness.stop();
    }

    private static ImageView image(int id) {
        // The id names a container whose first child is the ImageView holding the logo; the cast
        // fails if that child is anything else.
        return (ImageView) ((ViewGroup) main.mostCurrent.findViewById(id)).getChildAt(0);
    }

    private static boolean logged(String msg) {
        // Matches a whole log message, unlike the contains check used for the customer logo.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void kioskPageShowsTheLogosFromTheDeviceServerAndGoesBack() throws Exception {
        AppHarness.start(Map.of("http_port", AppHarness.freePort()));
        b4xmainpage page = AppHarness.page();
        View mainRoot = (View) page._root.getObject();
        // logo_partner.png is in the data dir, logo_customer.png is not
        b4xpages._showpageandremovepreviouspages(page.getBA(), "PageKioskV");
        assertEquals(View.GONE, mainRoot.getVisibility());
        // The partner logo loads later, so the test waits up to five seconds for a drawable and
        // then expects it stretched with FIT_XY.
        assertTrue(AppHarness.pumpUntil(() -> image(R.id.imgDealer).getDrawable() != null, 5000));
        assertEquals(ImageView.ScaleType.FIT_XY, image(R.id.imgDealer).getScaleType());
        // The missing customer logo shows up only as a log line naming the file, after which its
        // view still has no drawable.
        assertTrue(AppHarness.pumpUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("logo_customer.png: ")), 5000));
        assertNull(image(R.id.imgCustomer).getDrawable());

        // devel: the page's native parent sized to 768 x 1024 times its factors (both 0)
        main.mostCurrent.findViewById(R.id.btnDevel).performClick();
        assertTrue(logged("New width: 0x0"));
        main.mostCurrent.findViewById(R.id.btnBack).performClick();
        assertEquals(View.VISIBLE, mainRoot.getVisibility());
        // After going back the main root is visible again and the kiosk page's logo container is
        // hidden.
        assertEquals(View.GONE, ((View) main.mostCurrent.findViewById(R.id.imgDealer).getParent()).getVisibility());

        b4xpages._showpageandremovepreviouspages(page.getBA(), "PageKioskH");
        assertEquals(View.GONE, mainRoot.getVisibility());
    }

    @Test
    public void wifiScanAlertsWhenConnectedToTheFirstMiravisionNetwork() throws Exception {
        AppHarness.start(Map.of("http_port", AppHarness.freePort()));
        android.app.Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // OFFICE comes first, then MIRAVISION_2 and MIRAVISION_1, so the first Miravision network
        // in list order is MIRAVISION_2, the same SSID the connection below reports.
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("OFFICE", "02:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("MIRAVISION_2", "02:00:00:00:00:02", "", -50, 2412),
                ShadowScanResult.newInstance("MIRAVISION_1", "02:00:00:00:00:03", "", -60, 2412)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("MIRAVISION_2");
        shadowOf(wifi).setConnectionInfo(info);
        // Sending the scan-results broadcast hands the scan to the app; the toast then names the
        // connected network.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(AppHarness.pumpUntil(() -> "Already connected WIFI network - MIRAVISION_2".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }
}
