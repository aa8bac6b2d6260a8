/*
 * Formats dates into fixed text patterns and parses them from either a "/Date(millis)/" JSON form
 * or "MM/dd/yyyy HH:mm:ss". Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads. All patterns use the default locale and time zone.
 */
package cyrebex.ccsvm.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeShift {
	static final String dateTimeFormat = "MM/dd/yyyy HH:mm:ss";
	static final String dateTimeFormatSVC = "MM-dd-yyyy-HH-mm-ss";	
	static final String dateTimeFormatCo = "MM-dd-yyyy-HH-mm-ss-SSS";
	
	
	public static String formatDate(Date date){
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormat);
		return form.format(date);
	}
	public static String formatSVCDate(Date date){
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormatSVC);
		return form.format(date);		
	}
	
	public static String formatTime(Date date){
		SimpleDateFormat form = new SimpleDateFormat("HH:mm:ss");
		return form.format(date);		
	}
	
	public static String formatCoDate(Date date){
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormatCo);
		return form.format(date);		
	}		
	
	private static Date JSONTarihConvert(String tarih) throws ParseException{
		/* strip the wrapper from "/Date(01844)/"
		 *   = 01844 */
		tarih = tarih.replace("/Date(", "").replace(")/", "");
		
		/* there can be a timezone after '+';
		 * the first part is the time */
		tarih = tarih.split("\\+")[0];
		
		/* milliseconds since the epoch */
		long tarihInt = Long.parseLong(tarih);
		Date dat = new Date(tarihInt);
		return dat;
	}
	
	public static Date parse(String date) {
		Date d;
		try {
		// Text containing "Date" takes the JSON path. For example, "/Date(1000+0200)/" becomes
		// 1000 ms after the epoch, and the offset is dropped.
		if(date.contains("Date"))
			d=JSONTarihConvert(date);
		else{			
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormat);
		d=form.parse(date);
		}
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable patterned text yields the current time instead of an error. A non-numeric
			// JSON value throws NumberFormatException, which this catch does not handle.
			d=Calendar.getInstance().getTime();
		}
		return d;
		
    }
	public static String formatDate(Date date, String dateFormat) {
		SimpleDateFormat form = new SimpleDateFormat(dateFormat);
		return form.format(date);
		
	}
	public static String formatTime(Date date, String timeFormat) {
		SimpleDateFormat form = new SimpleDateFormat(timeFormat);
		return form.format(date);
	}
}
