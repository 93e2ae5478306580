package cz.mivovik.campcz.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    private static String TAG = "cz.mivovik.campcz.utils";

    /**
     * Convert date into string of its local calendar day
     */
    public static String convertDate(Date date) {
        // Null in gives null out.
        if(date == null) return null;

        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * Convert string into local date
     */
    public static Date convertDate(String dateStr) {
        // Reads "yyyy-MM-dd" as local midnight; null in gives null out.
        if(dateStr == null) return null;

        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(timeZone);
        Date result;
        try {
            result = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable string yields the current time rather than null or an exception.
            result = new Date();
        }
        return result;
    }

    /**
     * Parse string to date
     */
    public static Date getDateFromStr(String dateInStr) {
        if(dateInStr == null) return null;

        // The accepted text depends on the device's default locale, so it reads only what
        // dateFormat(Date) writes under the same locale. Returns null on failure.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        try {
            return dateFormat.parse(dateInStr);
        } catch (ParseException e) {
            Log.e("TAG", "Parse exception: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Format date as dd.MM.yyyy
     *
     * @return String
     */
    public static String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        return simpleDateFormat.format(date);
    }

    /**
     * Format date
     *
     * @return String
     */
    public static String dateFormat(Date date) {
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.LONG);
        return dateInstance.format(date);
    }

    /**
     * Format date
     *
     * @return String
     */
    public static String dateFormat(Date date, int formatStyle) {
        DateFormat dateInstance = DateFormat.getDateInstance(formatStyle);
        return dateInstance.format(date);
    }

    /**
     * Format date
     *
     * @return String
     */
    public static String dateFormat(Date date, String dateFormatStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatStr);
        return simpleDateFormat.format(date);
    }


    /**
     * Format time interval
     */
    public static String formatTimeInterval(long interval) {
        // Interval is in seconds: 125 gives "2 min 5 s", 59 gives "59 s".
        long minutes = interval / 60;
        long seconds = interval % 60;
        if(minutes <= 0) {
            return String.format("%d s", seconds);
        }
        return String.format("%d min %d s", minutes, seconds);
    }


    /**
     * Clear time from date
     */
    public static Date removeTime(long dateInMilis) {
        Date date = new Date(dateInMilis);


        return removeTime(date);
    }

    /**
     * Clear time from date
     */
    public static Date removeTime(Date date) {
        // Midnight is taken in the device's default time zone, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }



    /**
     * Get number of seconds between time and the same time on the next day
     * @param time date in seconds
     * @return seconds
     */
    public static long secondsBetweenDayAndNextDay(long time) {

        Calendar currentDayTime = Calendar.getInstance();
        // Input is in seconds; the calendar works in milliseconds.
        currentDayTime.setTimeInMillis(time * 1000);
        long currentTimeMiliSeconds = currentDayTime.getTimeInMillis();

        // Adding a calendar day gives 86400 normally, but 82800 or 90000 across a daylight-saving
        // change in the default zone.
        currentDayTime.add(Calendar.DATE, 1);
        long diff = currentDayTime.getTimeInMillis() - currentTimeMiliSeconds;

        return diff / 1000;
    }

    /**
     * Get year from date
     */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.YEAR);
    }


    /**
     * Remove date and set day/month/year
     */
    public static Date removeDate(Date date) {
        // Keeps the time of day and moves it to 1 January 1970 in the default zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.YEAR, 1970);

        return calendar.getTime();
    }


    /**
     * Convert date to GTM0 corrected timestamp in UTC time
     *
     * @return long
     */
    public static Long getTimeStampWithGTM0InUTC(Date date) {
        Calendar calendar = Calendar.getInstance();
        // ZONE_OFFSET is the raw zone offset without daylight saving: at UTC+1 it adds 3600000 ms,
        // so the timestamp grows by 3600 s.
        int offset = calendar.get(Calendar.ZONE_OFFSET);

        return (date.getTime() + offset) / 1000L;
    }


    /**
     * Count number of hours between two dates
     */
    public static int numberHoursBetween(Date startDate, Date endDate) {
        long diff = startDate.getTime() - endDate.getTime();

        // Argument order does not matter; partial hours are truncated, so 90 minutes gives 1.
        return (int)Math.abs(diff / 3600000L);
    }


}
