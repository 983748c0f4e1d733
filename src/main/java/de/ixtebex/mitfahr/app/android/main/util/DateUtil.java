package de.ixtebex.mitfahr.app.android.main.util;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String DATE_PATTERN = "dd.MM.yyyy";

    private DateUtil() {
    }

    /**
     * @param monthOfYear 0-based, as DatePickerDialog hands it on
     */
    public static Calendar createCalendar(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar;
    }

    /**
     * @return the formatted date, or "" for null
     */
    public static String convertToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(date);
    }

    /**
     * Parses a date such as 24.12.1990.
     *
     * @return the date, or null when the text is empty or no valid date
     */
    public static Date convertToDate(String text) {
        if (Strings.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.GERMANY);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the completed years from one date to the other, 0 when from is null
     */
    public static int calculateYearsBetween(Date from, Date to) {
        if (from == null || to == null) {
            return 0;
        }
        return Years.yearsBetween(new LocalDate(from), new LocalDate(to)).getYears();
    }
}
