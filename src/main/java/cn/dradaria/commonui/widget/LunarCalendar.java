package cn.dradaria.commonui.widget;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Chinese lunar calendar helpers for the date picker, computed with the platform's
 * ChineseCalendar (China time).
 *
 * A date key is "yyyyMMdd" of the numbers given to solarToLunar. toLunarCode reads a key as a
 * solar date and gives its lunar date, toSolarCode reads it as a lunar date and gives its solar
 * date. A lunar code is "yyyyMMdd", or "yyyy" + three-digit month + "dd" for a leap month.
 * Lunar months and days are counted from 1.
 */
public class LunarCalendar {

    public static String zodiac = "";
    public static String ganZhi = "";
    public static String festival = "";
    public static String leapPrefix = "闰";
    public static String[] solarMonthNames =
            Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12);

    private static final String[] MONTH_NAMES = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"
    };
    private static final String[] DIGITS = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };
    private static final String[] STEMS = {
            "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"
    };
    private static final String[] BRANCHES = {
            "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"
    };
    private static final String[] ANIMALS = {
            "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"
    };
    /** Festivals by lunar month and day. */
    private static final int[][] FESTIVAL_DAYS = {
            {1, 1}, {1, 15}, {5, 5}, {7, 7}, {8, 15}, {9, 9}, {12, 8}
    };
    private static final String[] FESTIVAL_NAMES = {
            "春节", "元宵节", "端午节", "七夕", "中秋节", "重阳节", "腊八节"
    };

    /** ChineseCalendar's extended year minus the Gregorian year its new year falls in. */
    private static final int YEAR_OFFSET = 2637;
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+8");

    /**
     * Sets the solar month names for the context's locale and today's zodiac, year name and
     * festival.
     */
    public static void init(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        solarMonthNames = Arrays.copyOf(DateFormatSymbols.getInstance(locale).getShortMonths(), 12);
        Calendar today = Calendar.getInstance();
        ChineseCalendar lunar = fromSolar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        int year = lunar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET;
        int month = lunar.get(ChineseCalendar.MONTH) + 1;
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        ganZhi = ganZhiOf(year);
        zodiac = ANIMALS[Math.floorMod(year - 4, 12)];
        festival = "";
        if (!leap) {
            for (int i = 0; i < FESTIVAL_DAYS.length; i++) {
                if (FESTIVAL_DAYS[i][0] == month && FESTIVAL_DAYS[i][1] == day) {
                    festival = FESTIVAL_NAMES[i];
                }
            }
            if (month == 12 && day == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
                festival = "除夕";
            }
        }
    }

    /** The leap month of a lunar year (1-12), or 0 if the year has none. */
    public static int leapMonthOf(int year) {
        ChineseCalendar cal = lunarMonthStart(year, 1, false);
        for (int i = 0; i < 13; i++) {
            if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                return cal.get(ChineseCalendar.MONTH) + 1;
            }
            cal.add(ChineseCalendar.MONTH, 1);
        }
        return 0;
    }

    /** kind 1: the name of month n ("正", "二", ... "腊"); kind 2: the name of day n ("初一"...). */
    public static String formatLunar(int n, int kind) {
        if (kind == 1) {
            return MONTH_NAMES[(n - 1) % 12] + "月";
        }
        if (n == 10) {
            return "初十";
        }
        if (n == 20) {
            return "二十";
        }
        if (n == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿", "三"};
        return tens[n / 10] + DIGITS[n % 10 - 1];
    }

    /** The year name and zodiac of the lunar year of a date key read as a solar date. */
    public static String formatDate(String key) {
        int[] date = parseKey(key);
        ChineseCalendar lunar = fromSolar(date[0], date[1], date[2]);
        int year = lunar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET;
        return ganZhiOf(year) + ANIMALS[Math.floorMod(year - 4, 12)] + "年";
    }

    /** The date key of a year, month (from 1) and day. */
    public static String solarToLunar(int year, int month, int day) {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** The lunar code of a date key read as a solar date. */
    public static String toLunarCode(String key) {
        int[] date = parseKey(key);
        ChineseCalendar lunar = fromSolar(date[0], date[1], date[2]);
        int year = lunar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET;
        int month = lunar.get(ChineseCalendar.MONTH) + 1;
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            return String.format(Locale.US, "%04d%03d%02d", year, month, day);
        }
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** The solar "yyyyMMdd" of a date key read as a lunar date, in the leap month if leap. */
    public static String toSolarCode(String key, boolean leap) {
        int[] date = parseKey(key);
        ChineseCalendar lunar = lunarMonthStart(date[0], date[1], leap);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, date[2]);
        GregorianCalendar solar = new GregorianCalendar(CHINA);
        solar.setTimeInMillis(lunar.getTimeInMillis());
        return String.format(Locale.US, "%04d%02d%02d", solar.get(GregorianCalendar.YEAR),
                solar.get(GregorianCalendar.MONTH) + 1, solar.get(GregorianCalendar.DAY_OF_MONTH));
    }

    /** The month names of a lunar year in order, the leap month after its namesake. */
    public static String[] lunarMonthNames(int year) {
        int leap = leapMonthOf(year);
        List<String> names = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            names.add(formatLunar(month, 1));
            if (month == leap) {
                names.add(leapPrefix + formatLunar(month, 1));
            }
        }
        return names.toArray(new String[0]);
    }

    /** The day names of a lunar month (29 or 30 of them). */
    public static String[] lunarDayNames(int year, int month, boolean leap) {
        int days = lunarMonthStart(year, month, leap).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
        String[] names = new String[days];
        for (int day = 1; day <= days; day++) {
            names[day - 1] = formatLunar(day, 2);
        }
        return names;
    }

    private static String ganZhiOf(int year) {
        return STEMS[Math.floorMod(year - 4, 10)] + BRANCHES[Math.floorMod(year - 4, 12)];
    }

    private static int[] parseKey(String key) {
        return new int[] {
                Integer.parseInt(key.substring(0, 4)),
                Integer.parseInt(key.substring(4, 6)),
                Integer.parseInt(key.substring(6, 8))
        };
    }

    private static ChineseCalendar fromSolar(int year, int month, int day) {
        GregorianCalendar solar = new GregorianCalendar(CHINA);
        solar.clear();
        solar.set(year, month - 1, day, 12, 0);
        ChineseCalendar lunar = new ChineseCalendar(CHINA);
        lunar.setTimeInMillis(solar.getTimeInMillis());
        return lunar;
    }

    private static ChineseCalendar lunarMonthStart(int year, int month, boolean leap) {
        ChineseCalendar lunar = new ChineseCalendar(CHINA);
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET);
        lunar.set(ChineseCalendar.MONTH, month - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        lunar.set(ChineseCalendar.HOUR_OF_DAY, 12);
        return lunar;
    }
}
