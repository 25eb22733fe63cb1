/*
 * Formats the current system time as text in one of sixteen numbered styles (indexes 0 to 15), so
 * a caller holding only a stored format index gets a ready date string.
 */
package com.kg.commons;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompatibleTimeUtils {
    /**
     * Formats the current date according to the given format index.
     */
    public static String getFormart(int dateFormat){
        String s = "";
        
        
        // Each case builds its own SimpleDateFormat and Date on every call. Indexes 2 and 7
        // produce the same pattern, as do 13 and 14, and indexes 9 and 10 both defer to
        // DateUtil.dataToUpper.
        switch (dateFormat) {
            case 0:
                // A single M leaves the month unpadded while dd pads the day: month three, day
                // five renders as 3-05 here but as 03-05 under an MM pattern.
                s = (new SimpleDateFormat("yyyy-M-dd")).format(new Date());
                break;
            case 1:
                s = (new SimpleDateFormat("yyyy.M.dd")).format(new Date());
                break;
            case 2:
                s = (new SimpleDateFormat("yyyy/M/dd")).format(new Date());
                break;
            case 3:
                s = (new SimpleDateFormat("yyyy年MM月dd日")).format(new Date());
                break;
            case 4:
                s = (new SimpleDateFormat("yy/M/dd")).format(new Date());
                break;
            case 5:
                s = (new SimpleDateFormat("yy.M.dd")).format(new Date());
                break;
            case 6:
                s = (new SimpleDateFormat("yyyy MM dd")).format(new Date());
                break;
            case 7:
                s = (new SimpleDateFormat("yyyy/M/dd")).format(new Date());
                break;
            case 8:
                s = (new SimpleDateFormat("yyyy.MM.dd")).format(new Date());
                break;
            case 9:
                s = DateUtil.dataToUpper(new Date());
                break;
            case 10:
                s = DateUtil.dataToUpper(new Date());
                break;
            case 11:
                s = (new SimpleDateFormat("MM/dd")).format(new Date());
                break;
            case 12:
                s = (new SimpleDateFormat("MM.dd")).format(new Date());
                break;
            case 13:
                s = (new SimpleDateFormat("M/dd")).format(new Date());
                break;
            case 14:
                s = (new SimpleDateFormat("M/dd")).format(new Date());
                break;
            case 15:
                // This is the only style that includes the time of day, and it uses a 24-hour
                // clock.
                s = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                break;
            default:
                // Any index outside 0 to 15, negatives included, falls back to the index 0
                // pattern.
                s = (new SimpleDateFormat("yyyy-M-dd")).format(new Date());
                break;
        }
        
        return s;
    }
}
