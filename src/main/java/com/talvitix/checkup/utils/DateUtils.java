/*
 * Converts between date strings and Date or Calendar values using SimpleDateFormat patterns: a
 * zone-less ISO-style timestamp, a variant with a literal offset suffix, and dotted day-month
 * displays with two- or four-digit years. Every method builds fresh formatters, so no instance is
 * shared between threads, and all use the device's default locale and time zone. Most parsing
 * methods pass ParseException to the caller; getCalendarFromDate swallows it instead.
 */
package com.talvitix.checkup.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * The suffix has no pattern letters, so it is matched as literal text rather than read as a
     * zone. Parsing needs that exact text after the seconds, and the time is taken in the default
     * zone.
     */
    public static final String ISO_DATE_FORMAT_2 = "yyyy-MM-dd'T'HH:mm:ss+02:00";
    /**
     * Two-digit year: when parsing, SimpleDateFormat places it within 80 years before and 20 years
     * after the current time.
     */
    public static final String DISPLAYED_DATE = "dd.MM.yy";
    public static final String DISPLAYED_DATE_2 = "dd.MM.yyyy";


    public static String getCurrentTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Calendar cal = Calendar.getInstance();
        return sdf.format(cal.getTime());
    }


    public static Calendar getCalendarFromDate(String date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DISPLAYED_DATE);
        Calendar calendar = Calendar.getInstance();
        try
        {
            // If parsing fails, the calendar keeps the current time, so callers cannot tell a bad
            // string from now.
            calendar.setTime(sdf.parse(date));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return calendar;
    }





    public static Date getDateFromISODate(String date) throws ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_FORMAT);

        // parse(String) reads from the start and ignores any text after the seconds, such as a
        // zone suffix.
        return format.parse(date);

    }



    public static Date getDateFromDisplayDate(String date) throws ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat(DISPLAYED_DATE);

        return format.parse(date);

    }


    public static String getISODate(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_FORMAT);

        return format.format(date);

    }

    public static String getDisplayDate(Date date){
        // Unlike the parsing helpers, this output uses the four-digit year pattern.
        SimpleDateFormat format = new SimpleDateFormat(DISPLAYED_DATE_2);

        return format.format(date);
    }




    public static String getISODateFromDate(String date) throws ParseException
    {
        SimpleDateFormat sdfAmerica = new SimpleDateFormat(ISO_DATE_FORMAT);
        SimpleDateFormat displayDate = new SimpleDateFormat(DISPLAYED_DATE);

        // The display pattern has no time fields, so the parsed time is midnight and the output
        // ends in 00:00:00.
        return sdfAmerica.format(displayDate.parse(date));
    }

    

    public static String getDisplayedDateFromISODate(String date) throws ParseException
    {
        SimpleDateFormat sdfAmerica = new SimpleDateFormat(ISO_DATE_FORMAT);
        SimpleDateFormat displayDate = new SimpleDateFormat(DISPLAYED_DATE);

        // After the replacement, parsing stops at the seconds and the rest of the string is
        // ignored.
        return displayDate.format(sdfAmerica.parse(date.replace("Z", "0+0000")));
    }


    public static String getDisplayedDateFromISODate2(String date) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_FORMAT_2);
        SimpleDateFormat sdf1 = new SimpleDateFormat(DISPLAYED_DATE);
        return sdf1.format(sdf.parse(date));
    }


    public static String getDateString(int day, int month, int year)
    {

        Calendar calendar = Calendar.getInstance();
        // Month is zero-based as in Calendar, so month 0 prints as 01 and month 11 as 12. The
        // calendar is lenient, so out-of-range values roll over into the next field.
        calendar.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat(DISPLAYED_DATE);

        return sdf.format(calendar.getTime());

    }



    public static String getDateString(int min, int hour, int day, int month, int year)
    {

        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are not reset and keep the current time's values, and the
        // seconds appear in the output.
        calendar.set(year, month, day, hour, min);

        SimpleDateFormat sdfAmerica = new SimpleDateFormat(ISO_DATE_FORMAT);

        return sdfAmerica.format(calendar.getTime());

    }


}
