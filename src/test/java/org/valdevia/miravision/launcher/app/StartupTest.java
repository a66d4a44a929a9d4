/*
 * Starts the app with its default config and waits until the demo label has text, which marks
 * startup as done. It then reads the app's SQLite handle directly to check that the queues and
 * tickets tables exist. It also checks that the queue rows, in id order, match the queue keys of
 * the bundled config.json. The device id and DEMO labels are checked last.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void stop() {
        AppHarness.stop();
    }

    /**
     * Returns column 0 of every row as a string; try-with-resources closes the cursor even when a
     * read throws.
     */
    private static List<String> column(android.database.sqlite.SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void startFromMainOpensTheDatabaseLoadsTheQueuesAndShowsDeviceIdAndDemo() throws Exception {
        AppHarness.start();
        b4xmainpage page = AppHarness.page();
        // Startup runs on the pumped main loop, so the test waits for the label rather than
        // asserting at once.
        assertTrue(AppHarness.pumpUntil(() -> page._lbldemo.getText().length() > 0, 5000));

        android.database.sqlite.SQLiteDatabase db = page._sql1.getObject();
        List<String> tables = column(db, "SELECT name FROM sqlite_master WHERE type = 'table'");
        assertTrue(tables.toString(), tables.contains("queues") && tables.contains("tickets"));

        String json = new String(AppHarness.asset("config.json"), "UTF-8");
        List<String> expected = new ArrayList<>();
        // The equality below is order-sensitive; Android's org.json keeps keys in file order,
        // matching the ORDER BY id rows.
        for (Iterator<String> it = new JSONObject(json).getJSONObject("queues").keys(); it.hasNext();) {
            expected.add(it.next());
        }
        // Without this, an empty queues object would make the list comparison pass trivially.
        assertTrue(expected.size() > 0);
        List<String> queues = column(db, "SELECT queue FROM queues ORDER BY id");
        assertEquals(expected, queues);

        assertFalse("the device has an id", page._u._getdeviceid().isEmpty());
        assertEquals("DEVICE ID - " + page._u._getdeviceid(), page._lbldeviceid.getText());
        assertEquals("DEMO", page._lbldemo.getText());
    }
}
