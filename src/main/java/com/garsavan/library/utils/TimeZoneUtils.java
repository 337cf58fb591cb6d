package com.garsavan.library.utils;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

    /** The default zone's offset now (daylight saving included), as "GMT+08:00" / "GMT-05:30". */
    public static String getCurrentTimeZone() {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offset < 0 ? '-' : '+';
        offset = Math.abs(offset);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offset / 60, offset % 60);
    }
}
