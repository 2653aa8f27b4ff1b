package com.brabevex.connectionlayer.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Every method builds its own SimpleDateFormat, because that class is not thread-safe and these
 * helpers can be called from any thread.
 */
public class DateUtil {

    /**
     * These patterns are public and not final, so reassigning one changes parsing and formatting
     * everywhere.
     */
    public static String DATE_TIME_PATTEN = "yyyy-MM-dd HH:mm:ss";

    public static String TIME_PATTEN = "HH:mm:ss";

    public static String DATE_PATTEN = "yyyy-MM-dd";

    public static String DATE_SHORT_PATTEN = "MMM d, yyyy";

    private static final int SEC_OFFSET = 100;

    /**
     * Parses in the device's default time zone; returns null for empty or unparsable input.
     */
    public static Date getDate(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) return null;

        try {
            return new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault()).parse(dateTime);
        } catch (ParseException px) {
            return null;
        }
    }

    public static Date getDate(String dateTime, String pattern) {
        if (TextUtils.isEmpty(dateTime) || TextUtils.isEmpty(pattern)) return null;

        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateTime);
        } catch (ParseException px) {
            return null;
        }
    }

    /**
     * Strings containing "0000", such as "0000-00-00 00:00:00", are returned unchanged.
     */
    public static String getDateStr(String createDate){
        if (TextUtils.isEmpty(createDate)) return null;

        try {
            if(!createDate.contains("0000")){
                Date mDate = getDate(createDate, DATE_TIME_PATTEN);

                // An unparsable date gives null, format then throws, and the catch returns the
                // original string.
                return DateFormat.getDateInstance().format(mDate);
            } else {
                return createDate;
            }
        } catch (Exception px) {
            Timber.e("Msg : %s", px.getMessage());
            return createDate;
        }
    }

    /**
     * Unlike getDateStr, this has no empty check; null or unparsable input reaches the catch and
     * is returned as given.
     */
    public static String getTimeStr(String createDate){
        try {
            Date mDate = getDate(createDate, DATE_TIME_PATTEN);

            return DateFormat.getTimeInstance().format(mDate);
        } catch (Exception px) {
            Timber.e("Msg : %s", px.getMessage());
            return createDate;
        }
    }

    public static String getDateTimeStr(String createDate){
        if (TextUtils.isEmpty(createDate)) return null;

        try {
            if(!createDate.contains("0000")){
                Date mDate = getDate(createDate, DATE_TIME_PATTEN);

                return DateFormat.getDateTimeInstance().format(mDate);
            } else {
                return createDate;
            }
        } catch (Exception px) {
            return createDate;
        }
    }

    public static String getCurrentDate(Context context, TimeZone timeZone){

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance(timeZone);
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(timeZone);

        return format.format(calendar.getTime());
    }

    public static String getDateStr(Date date){
        try {
            return new SimpleDateFormat(DATE_PATTEN, Locale.getDefault()).format(date);
        } catch (Exception px) {
            return null;
        }
    }

    public static String getDateStr(Date date, String pattern){
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (Exception px) {
            return null;
        }
    }

    /**
     * date must match DATE_TIME_PATTEN; only the output uses pattern.
     */
    public static String getDateStr(String date, String pattern){
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(getDate(date));
        } catch (Exception px) {
            return null;
        }
    }

    public static String getDateStr(Date date, Locale country){
        try {
            return new SimpleDateFormat(DATE_PATTEN, country).format(date);
        } catch (Exception px) {
            return null;
        }
    }

    public static TimeStamp getDiffTime(String createDate) {
        return getDiffTime(getDate(createDate));
    }

    /**
     * Treats createDate as a UTC wall-clock time. Throws NullPointerException for null, which the
     * String overload passes on for empty or unparsable input.
     */
    public static TimeStamp getDiffTime(Date createDate) {

        TimeStamp stamp;

        // Get total duration by subtracting current date with create date and get remaining seconds.
        int totalSec = (int) ((System.currentTimeMillis()- getDefaultTime(createDate)) / 1000) + SEC_OFFSET;

        // Only reached for a date more than 100 seconds in the future.
        if (totalSec < 0) {
            // Enum constants are shared singletons, so setDiffTime overwrites the value for every
            // holder; read getDiffTime before the next call.
            stamp = TimeStamp.NOW;
            stamp.setDiffTime(1);
        } else if (totalSec < 60){
            stamp = TimeStamp.SEC;
            stamp.setDiffTime(totalSec);
        } else if (totalSec < 60 * 60) {
            stamp = TimeStamp.MINUTE;
            stamp.setDiffTime(totalSec / 60);
        } else if (totalSec < 60 * 60 * 24) {
            stamp = TimeStamp.HOUR;
            stamp.setDiffTime(totalSec / (60 * 60));
        } else {
            stamp = TimeStamp.DAY;
            stamp.setDiffTime(totalSec / (60 * 60 * 24));
        }

        return stamp;
    }

    private static long getDefaultTime(String date){
        return getDefaultTime(getDate(date));
    }

    private static long getDefaultTime(Date date) { //GMT
        long createTime = date.getTime();

        // GET DEFAULT OFFSET TIME + DATE TIME - GMT time, each at the date itself, not now
        return createTime + (TimeZone.getDefault().getOffset(createTime) - TimeZone.getTimeZone("GMT").getOffset(createTime));
    }

    /**
     * Compares calendar days in the default time zone; a null argument throws.
     */
    public static boolean isSameDay(Date date1, Date date2) {

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) ==
                        calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Treats date as UTC and shows the local time on a 12-hour clock, e.g. "02:30 PM".
     */
    public static String getFormattedTime(String date) {

        if (TextUtils.isEmpty(date)) return null;

        long createTime = getDefaultTime(getDate(date));

        // Gets a calendar using the default time zone and locale.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(createTime);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        return formatter.format(calendar.getTime());
    }


    /**
     * Expects "yyyy-MM-dd" input; null or unparsable input throws.
     */
    public static String getChatDate(String date) {

        Date postedDate = getDate(date, DATE_PATTEN);
        SimpleDateFormat  formatter = new SimpleDateFormat(DATE_SHORT_PATTEN, Locale.getDefault());

        return formatter.format(postedDate);
    }

    public static String getLastLoginTime(){
        return getLastLoginTime(getCurrentUTC());
    }

    /**
     * Input must match DATE_TIME_PATTEN; the output spans two lines, date then time.
     */
    public static String getLastLoginTime(String date){
        Date mDate = getDate(date, DATE_TIME_PATTEN);

        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy\nHH:mm", Locale.getDefault());

        return formatter.format(mDate);
    }

    /**
     * Current time as a UTC string in DATE_TIME_PATTEN, e.g. "2000-01-01 12:00:00".
     */
    public static String getCurrentUTC(){

        // Get Current UTC Time
        long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        // Format of the date defined in the input String
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
        // Setting the time zone of the input String
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    /**
     * Converts a UTC string to the same instant in local time; returns "" on any failure.
     */
    public static String getCurrentLocalDate(String createdDate){

        String result = "";

        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            // Setting the time zone of the input String
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(createdDate);
            // Setting the time zone to the specified time zone in the object
            sdf.setTimeZone(TimeZone.getDefault());

            result = sdf.format(date);
        } catch (Exception e){

        }

        return result;
    }

    /**
     * Parses as UTC and formats in the default zone as a short date, e.g. "Jan 5, 2000"; returns
     * "" for empty or bad input.
     */
    public static String getLocalDate(String createdDate){

        if (TextUtils.isEmpty(createdDate)) return "";

        String result = "";

        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            // Setting the time zone of the input String
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(createdDate);
            // Setting the time zone to the specified time zone in the object
            sdf.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat formatter = new SimpleDateFormat(DATE_SHORT_PATTEN, Locale.getDefault());

            result = formatter.format(date);
        } catch (Exception e){

        }

        return result;
    }

    public static String getLocalShortDate(long dateLong){

        String result = "";

        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            Date date = new Date(dateLong);
            // Setting the time zone to the specified time zone in the object
            sdf.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat formatter = new SimpleDateFormat(DATE_SHORT_PATTEN, Locale.getDefault());

            result = formatter.format(date);
        } catch (Exception e){

        }

        return result;
    }

    /**
     * Formats epoch milliseconds as a local DATE_TIME_PATTEN string.
     */
    public static String getLocalDate(long dateLong){

        String result = "";

        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            Date date = new Date(dateLong);
            // Setting the time zone to the specified time zone in the object
            sdf.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());

            result = formatter.format(date);
        } catch (Exception e){

        }

        return result;
    }

    @Nullable
    public static String getUTCDate(long dateLong){

        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            // Setting the time zone to the specified time zone in the object
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            return sdf.format(new Date(dateLong));
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static long getCurrentFromUTCDate(String createdDate){

        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            // Setting the time zone of the input String
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(createdDate);
            // Setting the time zone to the specified time zone in the object
            sdf.setTimeZone(TimeZone.getDefault());

            return getDate(sdf.format(date)).getTime();
        } catch (Exception e){

        }

        return 0L;
    }

    /**
     * Formats now in UTC, then reparses that text as local time. At UTC+2 the result is 2 hours
     * less than currentTimeMillis; at UTC-5 it is 5 hours more.
     */
    public static long getCurrentUTCLong(){
        try {
            long timeStamp = System.currentTimeMillis();
            Date date = new Date(timeStamp);
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
            // Setting the time zone of the input String
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            return getDate(sdf.format(date)).getTime();
        } catch (Exception e){

        }
        return 0L;
    }

    public static String getLocalDate(){
        String result = "";
        try {
            // Format of the date defined in the input String
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());

            Date date = Calendar.getInstance().getTime();

            result = sdf.format(date);
        } catch (Exception e){

        }

        return result;
    }

    public static long getCurrentLongDate(){

        return System.currentTimeMillis();
    }

    /**
     * Returns 0 for empty or unparsable input.
     */
    public static long getCurrentLongDate(String date){

        Date currentDate = getDate(date);

        if(currentDate != null){

            return  currentDate.getTime();
        }

        return 0L;

    }

    /**
     * null counts as before today; the cutoff is local midnight.
     */
    public static boolean isBeforeToday(Date date){

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date today = calendar.getTime();

        return date == null || date.before(today);
    }


    public static String getFormatedTime(String createDate) {

        long createTime = getDefaultTime(getDate(createDate));

        // Gets a calendar using the default time zone and locale.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(createTime);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        return formatter.format(calendar.getTime());
    }

    public static String getCurrentUTCDate(){

        // Get Current UTC Time
        long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        // Format of the date defined in the input String
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTEN, Locale.getDefault());
        // Setting the time zone of the input String
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    /**
     * Swedish ("sv") gets "yyyy-MM-dd", any other language "MMM d, yyyy". Input must match
     * DATE_TIME_PATTEN; returns "" on failure.
     */
    public static String getDateStr(Context context, String createDate, String language){

        try {
            String pattern = language.equals("sv") ? DATE_PATTEN : DATE_SHORT_PATTEN;

            return new SimpleDateFormat(pattern, Locale.getDefault()).format(getDate(createDate));
        } catch (Exception e){
            Timber.e("Msg : " +e.getMessage());
        }

        return "";
    }

    /**
     * getDiffTime never produces MONTH or YEAR; days keep counting upward.
     */
    public static enum TimeStamp {

        NOW, SEC, MINUTE, HOUR, DAY, MONTH, YEAR;

        private int diffTime;

        public int getDiffTime() {
            return diffTime;
        }

        public void setDiffTime(int diffTime) {
            this.diffTime = diffTime;
        }
    }



}
