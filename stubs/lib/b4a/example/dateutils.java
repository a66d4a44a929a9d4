// Stand-in for the B4A DateUtils code module: the period between two instants.
package b4a.example;

import java.util.Calendar;

import anywheresoftware.b4a.BA;

public class dateutils {
    public static class _period {
        public boolean IsInitialized;
        public int Years, Months, Days, Hours, Minutes, Seconds;

        public void Initialize() {
            IsInitialized = true;
        }
    }

    public static String _process_globals() {
        return "";
    }

    /** Calendar years, months and days from start to end, then the hours, minutes and seconds left;
     *  every field is negative when end comes before start. */
    public static _period _periodbetween(BA ba, long start, long end) {
        if (end < start) {
            _period p = _periodbetween(ba, end, start);
            p.Years = -p.Years; p.Months = -p.Months; p.Days = -p.Days;
            p.Hours = -p.Hours; p.Minutes = -p.Minutes; p.Seconds = -p.Seconds;
            return p;
        }
        _period p = new _period();
        p.Initialize();
        Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
        s.setTimeInMillis(start);
        e.setTimeInMillis(end);
        int months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
        Calendar c = (Calendar) s.clone();
        c.add(Calendar.MONTH, months);
        if (c.getTimeInMillis() > end) {
            months--;
            c = (Calendar) s.clone();
            c.add(Calendar.MONTH, months);
        }
        p.Years = months / 12;
        p.Months = months % 12;
        while (true) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (c.getTimeInMillis() > end) break;
            p.Days++;
        }
        c.add(Calendar.DAY_OF_MONTH, -1);
        long rest = (end - c.getTimeInMillis()) / 1000;
        p.Hours = (int) (rest / 3600);
        p.Minutes = (int) (rest / 60 % 60);
        p.Seconds = (int) (rest % 60);
        return p;
    }
}
