// Stand-in for the B4A runtime's DateTime keyword: ticks (ms since epoch) and their text forms.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTime {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public synchronized static void setDateFormat(String pattern) {
        dateFormat = new SimpleDateFormat(pattern);
    }

    public synchronized static void setTimeFormat(String pattern) {
        timeFormat = new SimpleDateFormat(pattern);
    }

    public synchronized static String Date(long ticks) {
        return dateFormat.format(new java.util.Date(ticks));
    }

    /**
     * Package-private here, so only the datetime case of SmartStringFormatter reaches it, while
     * B4A's DateTime.Time is public.
     */
    synchronized static String Time(long ticks) {
        return timeFormat.format(new java.util.Date(ticks));
    }

    public synchronized static long TimeParse(String time) throws ParseException {
        Calendar t = Calendar.getInstance();
        t.setTime(timeFormat.parse(time));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    public static int GetDayOfWeek(long ticks) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        return c.get(Calendar.DAY_OF_WEEK);
    }
}
