/*
 * Static helpers that convert between date strings, Calendar fields and formatted text, all using
 * Locale.CHINA. The parsing helpers fall back instead of throwing: calendarToInt and timeToInt get
 * the current time through toCalendar, while compareDate and timeStrToSecond give 0. Months passed
 * in and returned are 1-12 and are shifted to Calendar's 0-based months internally.
 */
package com.solvino.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类(月份均为 1-12)
 */
public class CalenderUtil {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, where Sunday is 1, so index 0 is Sunday.
     */
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 按格式获取当前时间
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * 按格式获取一周后的时间
     */
    public static String getNextWeek(String pattern) {
        Calendar calendar = Calendar.getInstance();
        // add carries into the next month and year, so from the 28th of a 31-day month the result
        // is the 4th of the following month.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * "yyyy-MM-dd" 转为 {年, 月, 日},无法解析时为今天
     */
    public static int[] calendarToInt(String date) {
        Calendar calendar = toCalendar(date, DATE);
        // Calendar.MONTH is 0-based, hence the +1: a March date has MONTH 2 and is returned as 3.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * "yyyy-MM-dd HH:mm" 转为 {年, 月, 日, 时, 分},无法解析时为当前时间
     */
    public static int[] timeToInt(String time) {
        Calendar calendar = toCalendar(time, DATE_TIME);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }

    /**
     * 格式化为 "yyyy-MM-dd"
     */
    public static String formatDate(int year, int month, int day) {
        // Fields are zero-padded but not checked: month 3 and day 7 become "03" and "07", and
        // month 13 is printed as "13".
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * 格式化为 "HH:mm"
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
    }

    /**
     * 比较两个时间
     * @return -1: date1 早于 date2; 0: 相同(或无法解析); 1: date1 晚于 date2
     */
    public static int compareDate(String date1, String date2, String pattern) {
        // Both strings are parsed with the same pattern. SimpleDateFormat.parse reads from the
        // start and may ignore trailing text.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            if (d1.getTime() < d2.getTime()) {
                return -1;
            } else if (d1.getTime() > d2.getTime()) {
                return 1;
            }
        } catch (ParseException e) {
            // If either string fails to parse, control falls through to return 0, so 0 covers both
            // equal and unparsable input.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取星期几(日、一 … 六)
     */
    public static String getWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time of day and other fields, so only the given date decides
        // DAY_OF_WEEK. The default lenient Calendar rolls day 32 into the next month.
        calendar.clear();
        calendar.set(year, month - 1, day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
        // from 0 to 6.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * "yyyy-MM-dd HH:mm" 转为毫秒数,无法解析时为 0
     */
    public static Long timeStrToSecond(String time) {
        // A null string also gives 0, without any parsing.
        if (time == null) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Starts from Calendar.getInstance(), so a null or unparsable text leaves the current time in
     * place. A successful parse replaces it, with fields absent from the pattern, such as the time
     * for DATE, set to zero.
     */
    private static Calendar toCalendar(String text, String pattern) {
        Calendar calendar = Calendar.getInstance();
        if (text != null) {
            try {
                calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }
}
