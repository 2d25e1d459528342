/*
 * Date helpers that parse and reformat date strings, check a start and end range, make a dash-free
 * UUID, and read the current time from an HTTP Date header. currentTimeString chains
 * fetchNetworkDate, a GMT+8 format and toMillis to give epoch milliseconds as text. Parse failures
 * print a stack trace and return null or false instead of throwing.
 */
package com.baidu.ocr.ui.util;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class DateUtils {
    /**
     * Parses in the JVM default time zone and returns null when the text does not match the
     * pattern.
     */
    public static String toMillis(String dateTime) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String millis = null;
        try {
            millis = String.valueOf(sdr.parse(dateTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
    public static Date  fetchNetworkDate() {
        Date nd = null;
        try {
            // Changes the JVM-wide default time zone, which also affects toMillis and any later
            // formatter that does not set its own zone.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            URL url = new URL("http://www.baidu.com");
            URLConnection uc = url.openConnection();
            uc.setReadTimeout(3000);
            uc.setConnectTimeout(3000);
            uc.connect();
            // getDate returns 0 when the response has no Date header, so the device clock is used
            // then, as it is after any exception.
            long ld = uc.getDate();
            if(ld > 0) {
                nd = new Date(ld);
            }else{
                nd = new Date();
            }
        } catch (Exception e) {
            nd = new Date();
        }
        return nd;
    }

    public static boolean isNotExpired(String startDate, String endDate) {
        // The literal 长期 end date is replaced by a far-future date so it compares later than any
        // realistic start.
        if (endDate.equals("长期")) {
            endDate = "2800-12-30";
        }
        boolean notExpired = false;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = sdr.parse(startDate);
            long dateStart = start.getTime();
            Date end = sdr.parse(endDate);
            long dateEnd = end.getTime();
            // The result is true only when the end is strictly after the start; equal dates or
            // unparsable text give false.
            if (dateEnd - dateStart > 0) {
                notExpired = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return notExpired;
    }

    public static String currentTimeString() {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdr.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The GMT+8 formatting here and the default zone set by fetchNetworkDate match, so parsing
        // the text back in toMillis gives the same instant.
        return toMillis(sdr.format(fetchNetworkDate()));
    }

    public static String toDashedDate(String dateTime) {
        // An eight-character yyyyMMdd string becomes yyyy-MM-dd; any other length is returned
        // unchanged.
        if (dateTime.length() == 8) {
            return dateTime.substring(0, 4) + "-" + dateTime.substring(4, 6) + "-" + dateTime.substring(6);
        } else {
            return dateTime;
        }
    }

    public static String randomUuid() {
        // Dropping the dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String toDottedDate(String dateTime) {
        if (dateTime.length() == 8) {
            return dateTime.substring(0, 4) + "." + dateTime.substring(4, 6) + "." + dateTime.substring(6);
        }
        return dateTime;
    }


}
