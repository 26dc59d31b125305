package ru.meltavan.customerclient.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Дата и время (локальное время устройства).
 * Months count from 1 (January = 1). Setters are lenient: setMonth(0) is December of the year
 * before, setMonth(-1) November, as BonusInformationActivity relies on when it steps back; the day
 * stays within the new month (31 May with setMonth(2) is 28 February, not 3 March).
 */
public class DateTime {

    private static final String T_STYLE = "yyyy-MM-dd'T'HH:mm:ss";

    private final Calendar mCalendar = Calendar.getInstance();

    public static DateTime Now() {
        return new DateTime();
    }

    /**
     * The current moment as "yyyy-MM-dd'T'HH:mm:ss", e.g. "2024-12-25T14:30:00".
     */
    public static String NowTStyle() {
        return Now().toString(T_STYLE);
    }

    /**
     * Parses value with a SimpleDateFormat pattern; a value that does not fit throws
     * IllegalArgumentException.
     */
    public static DateTime fromString(String value, String pattern) {
        DateTime dateTime = new DateTime();
        try {
            dateTime.mCalendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(value));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + value, e);
        }
        return dateTime;
    }

    public String toString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(mCalendar.getTime());
    }

    @Override
    public String toString() {
        return toString(T_STYLE);
    }

    public int getDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonth() {
        return mCalendar.get(Calendar.MONTH) + 1;
    }

    public void setMonth(int month) {
        mCalendar.add(Calendar.MONTH, month - getMonth());
    }

    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    public void setYear(int year) {
        mCalendar.set(Calendar.YEAR, year);
    }

    public int getHour() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }
}
