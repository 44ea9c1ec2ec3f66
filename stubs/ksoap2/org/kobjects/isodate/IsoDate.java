// Stand-in for kobjects' org.kobjects.isodate.IsoDate, shipped with ksoap2 (which is served by no
// registry). Only the members com.velvavex's code uses.
package org.kobjects.isodate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** ISO 8601 text for dates, in UTC. The type is DATE, TIME or DATE_TIME. */
public class IsoDate {

    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** DATE: 2024-05-01, TIME: 13:45:00.000Z, DATE_TIME: 2024-05-01T13:45:00.000Z. */
    public static String dateToString(Date date, int type) {
        String pattern = type == DATE ? "yyyy-MM-dd"
                : type == TIME ? "HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Reads the text dateToString writes, with or without seconds and fraction, ending in Z,
     * +hh:mm / -hh:mm, or nothing (taken as UTC). The date and time may be split by 'T' or ' '.
     */
    public static Date stringToDate(String text, int type) {
        String t = text.trim();
        Calendar c = Calendar.getInstance(UTC);
        c.clear();
        int pos = 0;
        if ((type & DATE) != 0) {
            c.set(num(t, 0, 4), num(t, 5, 7) - 1, num(t, 8, 10));
            pos = 11;
            if ((type & TIME) == 0 || t.length() <= 10) {
                return c.getTime();
            }
        }
        c.set(Calendar.HOUR_OF_DAY, num(t, pos, pos + 2));
        c.set(Calendar.MINUTE, num(t, pos + 3, pos + 5));
        pos += 5;
        if (pos < t.length() && t.charAt(pos) == ':') {
            c.set(Calendar.SECOND, num(t, pos + 1, pos + 3));
            pos += 3;
        }
        if (pos < t.length() && t.charAt(pos) == '.') {
            int start = ++pos;
            while (pos < t.length() && Character.isDigit(t.charAt(pos))) {
                pos++;
            }
            c.set(Calendar.MILLISECOND, num(t.substring(start, pos) + "000", 0, 3));
        }
        long millis = c.getTimeInMillis();
        if (pos < t.length() && (t.charAt(pos) == '+' || t.charAt(pos) == '-')) {
            int minutes = num(t, pos + 1, pos + 3) * 60
                    + (t.length() - pos >= 5 ? num(t, t.length() - 2, t.length()) : 0);
            millis -= (t.charAt(pos) == '-' ? -1L : 1L) * minutes * 60000L;
        }
        return new Date(millis);
    }

    private static int num(String s, int from, int to) {
        return Integer.parseInt(s.substring(from, to));
    }
}
