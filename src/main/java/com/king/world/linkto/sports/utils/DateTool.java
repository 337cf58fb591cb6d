/*
 * Static date and time helpers: formatting and parsing with Locale.CHINA patterns, rendering
 * minute or second counts as hour/minute text, day-hour-minute gaps, month bounds, three-week
 * windows and the device's 12/24-hour choice. getWeekInfo builds its weeks through dateToWeek,
 * stepping one day past a week's first or last entry to reach the neighbouring week. Nothing is
 * shared between calls; each method creates its own Calendar or formatter when it needs one.
 */
package com.king.world.linkto.sports.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateTool {
    /**
     * 计算两个日期之间的差（结束时间额外加一天）
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 返回的数据模型是按照 天 时 分 排列，差不足一分钟时返回 null
     */
    public static String[] twoDateDistance(Date startTime, Date endTime) {
        String[] strings = new String[3];
        if (startTime == null || endTime == null) {
            return null;
        }
        // The added day counts both endpoints' days: start 10:00 and end 12:30 on the same day
        // give 95,400,000 ms, which splits into day 1, hour 2, minute 30.
        long timediff = endTime.getTime() + 24 * 3600000 - startTime.getTime();
        // Because of the added day, this returns null only when end is more than 23 hours 59
        // minutes before start.
        if (timediff < 60000) {
            return null;
        }
        // 计算差多少天
        int day = (int) (timediff / (24 * 60 * 60 * 1000));
        // 计算差多少小时
        int hour = (int) (timediff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        // 计算差多少分钟
        int min = (int) (timediff % (60 * 60 * 1000) / (60 * 1000));
        // 输出结果
        strings[0] = day + "";
        strings[1] = hour + "";
        strings[2] = min + "";
        return strings;
    }

    /**
     * 格式化时间
     *
     * @param date
     * @param s    格式化的描述
     * @return 格式化后的字符串，date 为 null 时返回空字符串
     */
    public static String DateToStr(Date date, String s) {
        SimpleDateFormat sdf;
        String data = "";
        if (date != null) {
            // A new formatter is built on each call, and an invalid pattern s throws
            // IllegalArgumentException instead of yielding the empty string.
            sdf = new SimpleDateFormat(s, Locale.CHINA);
            data = sdf.format(date);
        }
        return data;
    }

    /**
     * 字符串转时间
     *
     * @param string
     * @param s      格式化的描述
     * @return 解析失败时返回 null
     */
    public static Date StrToDate(String string, String s) {
        SimpleDateFormat formatter;
        Date date = null;
        formatter = new SimpleDateFormat(s, Locale.CHINA);
        try {
            // Only ParseException is caught, so callers must check the result for null.
            date = formatter.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 分钟运动时间展示
     *
     * @time 以min作为单位的时间
     */
    public static String minTimeFormat(int time) {
        // There is no padding: 125 minutes gives "2h5m", and 45 gives "0h45m".
        return String.valueOf(time / 60) + "h" + String.valueOf(time % 60) + "m";
    }

    /**
     * 分钟运动时间展示
     *
     * @time 以min作为单位的时间
     */
    public static String minTimeFormat(int time, String pre) {
        int hour = time / 60;
        String houString;
        // Values under 10 gain a leading zero, and larger hours keep all their digits: 65 with pre
        // ":" gives "01:05", and 6000 gives "100:00".
        if (hour > 9) {
            houString = String.valueOf(hour);
        } else {
            houString = "0" + hour;
        }

        String minString;
        int min = time % 60;
        if (min > 9) {
            minString = String.valueOf(min);
        } else {
            minString = "0" + min;
        }
        return houString + pre + minString;
    }

    /**
     * 秒转换成时间
     *
     * @time 以秒作为单位的时间
     */
    public static String secondTimeFormat(int time) {
        String houString;
        // Hours do not wrap at 24: 3725 seconds gives "01:02:05", and 90000 gives "25:00:00".
        int hour = time / 3600;
        if (hour > 9) {
            houString = String.valueOf(hour);
        } else {
            houString = "0" + hour;
        }

        String minString;
        int min = time % 3600 / 60;
        if (min > 9) {
            minString = String.valueOf(min);
        } else {
            minString = "0" + min;
        }

        String secondString;
        int second = time % 60;
        if (second > 9) {
            secondString = String.valueOf(second);
        } else {
            secondString = "0" + second;
        }

        return houString + ":" + minString + ":" + secondString;
    }

    //获取当月第一天
    public static String getMonthFirstDay() {
        Calendar calendar = Calendar.getInstance();
        // getActualMinimum(DATE) is 1, so only the day changes; the pattern uses the default
        // locale, unlike DateToStr.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DATE));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    //获取当月最后一天
    public static String getMonthLastDay() {
        Calendar ca = Calendar.getInstance();
        // The maximum follows the current month, for example 28 or 29 in February and 30 or 31
        // elsewhere.
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DATE));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(ca.getTime());
    }

    /**
     * 取得 Calendar 月份 month 前一个月的第一天 0 点
     *
     * @param year
     * @param month
     * @return
     */
    public static Date getSupportBeginDayofMonth(int year, int month) {
        // month is zero-based, as in Calendar. The calendar is set to the 1st at 00:00:00 and
        // stepped back one day into the previous month, then DATE is reset to 1, so month 0 yields
        // the first of December in year - 1.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.getTime();
        cal.set(Calendar.DATE, 1);
        return cal.getTime();
    }

    //取得 Calendar 月份 month 前一个月的最后一天 23:59:59
    public static Date getSupportEndDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // Going back one day from the 1st at 23:59:59 reaches the previous month's last day at
        // that time. lastDate is taken before the DATE reset, so month 2 returns February's 28th
        // or 29th.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date lastDate = cal.getTime();
        cal.set(Calendar.DATE, 1);
        cal.getTime();
        return lastDate;
    }

    /**
     * 检查是否时间转换为24时
     */
    public static boolean is24HourFormat(Context context) {
        // TIME_12_24 holds "12" or "24" once the user has chosen, and is null otherwise.
        String strTimeFormat = android.provider.Settings.System.getString(context
                .getContentResolver(), android.provider.Settings.System.TIME_12_24);
        if (strTimeFormat == null) {
            // With no setting, the locale's long time pattern decides: any 'H' (hour 0-23) means
            // 24-hour, and every other case falls back to 12.
            java.text.DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.LONG,
                    context.getResources().getConfiguration().locale);
            if (dateFormat instanceof SimpleDateFormat) {
                String pattern = ((SimpleDateFormat) dateFormat).toPattern();
                if (pattern.indexOf('H') >= 0) {
                    strTimeFormat = "24";
                } else {
                    strTimeFormat = "12";
                }
            } else {
                strTimeFormat = "12";
            }
        }
        return strTimeFormat.equals("24");

    }

    /**
     * 根据传入的时间取得连续三周的起止时间
     *
     * @param type 0：传入时间所在周居中 1：传入时间前一天所在周为最后一周 2：传入时间后一天所在周为第一周
     */
    public static List<Map<String, Date>> getWeekInfo(Date dateToWeek, int type) {
        List<Long> currentWeek = null;
        List<Long> lastWeek = null;
        List<Long> nextWeek = null;
        // Any type other than 0, 1 or 2 leaves the weeks null, so the method returns null.
        switch (type) {
            case 0: {
                // One day before this week's Sunday lies in the previous week, and one day after
                // its Saturday lies in the following week.
                currentWeek = dateToWeek(dateToWeek);
                Date nextM = new Date(currentWeek.get(0) - 24 * 3600 * 1000);
                Date nextA = new Date(currentWeek.get(currentWeek.size() - 1) + 24 * 3600 * 1000);
                lastWeek = dateToWeek(nextM);
                nextWeek = dateToWeek(nextA);
                break;
            }
            case 1: {
                // The day before the input anchors the latest week, which is stored in nextWeek;
                // two steps back fill currentWeek and lastWeek.
                Date date = new Date(dateToWeek.getTime() - 24 * 3600 * 1000);
                nextWeek = dateToWeek(date);
                Date lastM = new Date(nextWeek.get(0) - 24 * 3600 * 1000);
                currentWeek = dateToWeek(lastM);
                Date nextM = new Date(currentWeek.get(0) - 24 * 3600 * 1000);
                lastWeek = dateToWeek(nextM);
                break;
            }
            case 2: {
                // The day after the input anchors the earliest week, which is stored in lastWeek;
                // two steps forward fill currentWeek and nextWeek.
                Date date = new Date(dateToWeek.getTime() + 24 * 3600 * 1000);
                lastWeek = dateToWeek(date);
                Date lastM = new Date(lastWeek.get(lastWeek.size() - 1) + 24 * 3600 * 1000);
                currentWeek = dateToWeek(lastM);
                Date nextM = new Date(currentWeek.get(currentWeek.size() - 1) + 24 * 3600 * 1000);
                nextWeek = dateToWeek(nextM);
                break;
            }
        }
        if (currentWeek == null || lastWeek == null || nextWeek == null) {
            return null;
        }
        // For each accepted type the list is chronological. Each map holds its Sunday as startTime
        // and its Saturday as endTime, both at the input's time of day rather than midnight.
        List<Map<String, Date>> currentDateWeekList = new ArrayList<>();
        Map<String, Date> lastWeekMap = new HashMap<>();
        lastWeekMap.put("startTime", new Date(lastWeek.get(0)));
        lastWeekMap.put("endTime", new Date(lastWeek.get(lastWeek.size() - 1)));

        Map<String, Date> currentWeekMap = new HashMap<>();
        currentWeekMap.put("startTime", new Date(currentWeek.get(0)));
        currentWeekMap.put("endTime", new Date(currentWeek.get(currentWeek.size() - 1)));

        Map<String, Date> nextWeekMap = new HashMap<>();
        nextWeekMap.put("startTime", new Date(nextWeek.get(0)));
        nextWeekMap.put("endTime", new Date(nextWeek.get(nextWeek.size() - 1)));

        currentDateWeekList.add(lastWeekMap);
        currentDateWeekList.add(currentWeekMap);
        currentDateWeekList.add(nextWeekMap);
        return currentDateWeekList;
    }

    /**
     * 根据传入的时间获取本周时间（周日开始）
     */
    private static List<Long> dateToWeek(Date datetime) {
        // getDay gives 0 for Sunday through 6 for Saturday in local time. Subtracting that many
        // days reaches Sunday at the same clock time, so Wednesday 15:00 minus 3 days gives Sunday
        // 15:00.
        int weekDay = datetime.getDay();
        List<Long> week = new ArrayList<>();
        // The offset is at most 6 days, or 518,400,000 ms, so the int product stays in range; the
        // later entries are spaced a fixed 86,400,000 ms apart.
        Long time = datetime.getTime() - weekDay * 24 * 3600 * 1000;
        for (int i = 0; i < 7; i++) {
            Date date = new Date();
            date.setTime(time + i * 24 * 3600 * 1000);
            week.add(date.getTime());
        }
        return week;
    }

    //取得当天0点
    public static int getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The result is local midnight today in seconds since the epoch, not milliseconds,
        // narrowed to int.
        long timestamp = cal.getTimeInMillis() / 1000;
        return (int) timestamp;
    }
}
