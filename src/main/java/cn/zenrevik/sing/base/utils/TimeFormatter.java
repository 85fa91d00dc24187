/*
 * Formats milliseconds as mm:ss, dropping any leftover milliseconds.
 */
package cn.zenrevik.sing.base.utils;

public class TimeFormatter {

	public static String formatTime(long time) {  
        StringBuffer timeBuffer = new StringBuffer();  
        time = time / 1000;  
        long minute = time / 60;  
        long second = time % 60;  
        // Minutes are not capped at 59: 125999 gives "02:05" and 3600000 gives "60:00".
        timeBuffer.append(minute < 10 ? "0" : "").append(minute).append(":")  
                .append(second < 10 ? "0" : "").append(second);  
  
        return timeBuffer.toString();  
    }
}
