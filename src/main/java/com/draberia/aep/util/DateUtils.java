/*
 * Two date helpers: the current local time formatted from month to second with no year, and a
 * yyyy-MM-dd date moved one year forward.
 */
package com.draberia.aep.util;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    
    public static String getCurrentDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");  
        return sdf.format(dt);
    }
    
    public static String toNextYearDate(String date) {
        String newDate = "";
        try{
            // Input must be year-month-day split by hyphens. Malformed input is swallowed and
            // gives "".
            String[] dates = date.split("-");
            Format format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar thisDay = Calendar.getInstance();
            thisDay.set(Calendar.YEAR, Integer.valueOf(dates[0]));
            thisDay.set(Calendar.MONTH, Integer.valueOf(dates[1]) - 1);
            thisDay.set(Calendar.DATE, Integer.valueOf(dates[2]));
            // Calendar corrects the day when needed, so a leap day moves to the last day of
            // February.
            thisDay.add(Calendar.YEAR, 1);
            newDate = format.format(thisDay.getTime());
        }catch(Exception e){
             
        }
        return newDate;
    }
}
