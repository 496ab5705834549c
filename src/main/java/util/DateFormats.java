/*
 * Turns Date values into display strings relative to the device's current day, and converts
 * between Date and the "yyyy-MM-dd HH:mm:ss" text used for stored rows. Each relative formatter
 * builds a Calendar for the input, one for now and one for a day earlier, then picks a pattern by
 * comparing YEAR and DAY_OF_YEAR in a fixed order: today, yesterday, same year, any other year.
 * The LocalDB...Display methods feed parsed stored text into those formatters. Every call creates
 * its own Calendar and SimpleDateFormat objects, so calls share no formatter state. All work in
 * the default time zone and locale except SaveUTCTimeStamp.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormats {
	// Date Format
	public static final String DisplayDateTimeFormat = "MMM dd, hh:mm aa";
	/**
	 * Stored text uses 24-hour HH while the display patterns use 12-hour hh with the aa marker;
	 * both LocalDBDate overloads use this pattern, so text written by one parses back with the
	 * other.
	 */
	public static final String LocalDBDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String DisplayTimeFormat = "hh:mm aa";
	public static final String DisplayDateFormat = "MMM dd";
	public static final String PreviousDateFormat = "MMM dd, yyyy";
	public static final String PreviousDateTimeFormat = "MMM dd yyyy, hh:mm aa";

	 /* Result Examples:
     * - Today, 10:50 am
     * - Dec 25, 11:05 am (yesterday or earlier this year)
     * - Jan 01 2012, 10:05 am
     */
	public String DisplayDateTime(Date displayDate) {
		String result = "", today = "Today";
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(displayDate);
		Calendar today_cal = Calendar.getInstance();
		Calendar yesterday_cal = Calendar.getInstance();
		// add carries into the year, so on the first day of a year this lands on the last day of
		// the previous year, and the YEAR check below still matches dates from that day.
		yesterday_cal.add(Calendar.DAY_OF_YEAR, -1);
		if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == today_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within today
			result = today
					+ ", "
					+ new SimpleDateFormat(DisplayTimeFormat)
							.format(displayDate);
		} else if (date_cal.get(Calendar.YEAR) == yesterday_cal
				.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == yesterday_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within yesterday
			result = new SimpleDateFormat(DisplayDateTimeFormat)
			.format(displayDate);
		} else if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)) {
			// Message date is within current year
			result = new SimpleDateFormat(DisplayDateTimeFormat)
					.format(displayDate);
		} else {
			// Dates from any other year, earlier or later, land here and gain the year, e.g. "Jan
			// 01 2012, 10:05 AM" under an English locale.
			result = new SimpleDateFormat(PreviousDateTimeFormat)
					.format(displayDate);
		}
		return result;
	}

	/*
	 * - Today - Dec 14 (yesterday or earlier this year: month and date are
	 * displayed) - Jan 24, 2013 (previous year: month, date and year are
	 * displayed)
	 */
	public String DisplayDateOnly(Date displayDate) {
		String result = "";
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(displayDate);
		Calendar today_cal = Calendar.getInstance();
		Calendar yesterday_cal = Calendar.getInstance();
		yesterday_cal.add(Calendar.DAY_OF_YEAR, -1);
		if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == today_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within today
			result = "Today";
		} else if (date_cal.get(Calendar.YEAR) == yesterday_cal
				.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == yesterday_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within yesterday
			result = new SimpleDateFormat(DisplayDateFormat).format(displayDate);
		} else if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)) {
			// Message date is within current year
			result = new SimpleDateFormat(DisplayDateFormat)
					.format(displayDate);
		} else {
			// Other years add the year after a comma, using the MMM dd, yyyy pattern.
			result = new SimpleDateFormat(PreviousDateFormat)
					.format(displayDate);
		}
		return result;
	}

	/**
	 * Result Examples: 10:50 am (the time only, whatever the date)
	 */
	public String DisplayTimeOnly(Date displayDate) {
		String result = "";
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(displayDate);
		Calendar today_cal = Calendar.getInstance();
		Calendar yesterday_cal = Calendar.getInstance();
		yesterday_cal.add(Calendar.DAY_OF_YEAR, -1);
		// Every branch below applies the same pattern, so the result is the 12-hour time alone
		// whatever the date, e.g. 14:05 on any day gives "02:05 PM" under an English locale.
		if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == today_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within today
			result = new SimpleDateFormat(DisplayTimeFormat).format(displayDate);
		} else if (date_cal.get(Calendar.YEAR) == yesterday_cal
				.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == yesterday_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within yesterday
			result = new SimpleDateFormat(DisplayTimeFormat).format(displayDate);
		} else if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)) {
			// Message date is within current year
			result = new SimpleDateFormat(DisplayTimeFormat).format(displayDate);
		} else {
			result = new SimpleDateFormat(DisplayTimeFormat).format(displayDate);
		}
		return result;
	}
	
	/**
	 * Gives the same text as DisplayTimeOnly without the calendar comparisons.
	 */
	public String TimeDisplay(Date displayDate) {
		String result = "";
		result = new SimpleDateFormat(DisplayTimeFormat).format(displayDate);
		return result;
	}
	
	public Date LocalDBDate(String _Date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat(LocalDBDateTimeFormat);
		// Pre-filled with the current instant so the caller always gets a non-null Date, even when
		// parsing fails.
		Date formattedDate = new Date();
		try{
			formattedDate = inputFormat.parse(_Date);
		} catch(ParseException exception){
			// unparsable input falls back to the current date
		}
		return formattedDate;
	}

	public String LocalDBDate(Date dateValue) {
		SimpleDateFormat dbFormat = new SimpleDateFormat(LocalDBDateTimeFormat);
		return dbFormat.format(dateValue);
	}
	/**
	 * Each LocalDB...Display method chains LocalDBDate(String) into a relative formatter, so
	 * unparsable text is shown as the current moment, e.g. "Today, 10:50 AM".
	 */
	public String LocalDBDateTimeDisplay(String message_date) {
		return DisplayDateTime(LocalDBDate(message_date));
	}
	public String LocalDBDateDisplay(String message_date) {
		return DisplayDateOnly(LocalDBDate(message_date));
	}
	public String LocalDBTimeDisplay(String message_time) {
		return DisplayTimeOnly(LocalDBDate(message_time));
	}
	public String TimeDisplay(String message_time) {
		// Input holds only 24-hour hours and minutes; the parsed Date falls on the epoch day, but
		// only its time is printed, e.g. "14:05" becomes "02:05 PM".
		SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
		Date formattedTime = new Date();
		try{
			formattedTime = inputFormat.parse(message_time);
		} catch(ParseException exception){
			// unparsable input falls back to the current time
		}
		SimpleDateFormat displayFormat = new SimpleDateFormat(DisplayTimeFormat);
		return displayFormat.format(formattedTime);
	}
	public String DisplayMessageDateTimeInfo(Date displayDate) {
		String result = "", today = "Today", yesterday = "Yesterday";
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(displayDate);
		Calendar today_cal = Calendar.getInstance();
		Calendar yesterday_cal = Calendar.getInstance();
		yesterday_cal.add(Calendar.DAY_OF_YEAR, -1);
		// Today must be tested before the same-year branch, which today also satisfies, and
		// yesterday must come before it too so that such dates get the "Yesterday," label instead
		// of a month and day.
		if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == today_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within today
			long elapsedMinutes = (today_cal.getTimeInMillis() - date_cal.getTimeInMillis()) / 60000;
			// Division truncates, so 125000 ms gives 2 and "2 minutes ago"; a time later today
			// gives a negative value and falls through to "Today, " plus the 12-hour time.
			if(elapsedMinutes >= 0 && elapsedMinutes < 60)
				result = elapsedMinutes + " minutes ago";
			else
				result = today + ", " + TimeDisplay(date_cal.getTime());
				
		} else if (date_cal.get(Calendar.YEAR) == yesterday_cal
				.get(Calendar.YEAR)
				&& date_cal.get(Calendar.DAY_OF_YEAR) == yesterday_cal
						.get(Calendar.DAY_OF_YEAR)) {
			// Message date is within yesterday
			result =
					yesterday + ", " +  TimeDisplay(date_cal.getTime());
		} else if (date_cal.get(Calendar.YEAR) == today_cal
				.get(Calendar.YEAR)) {
			// Message date is within current year
			result = new SimpleDateFormat(DisplayDateTimeFormat).format(displayDate);
		} else {
			result = new SimpleDateFormat(PreviousDateTimeFormat).format(displayDate);
		}
		return result;
	}
	/**
	 * Returns the current instant truncated to whole seconds: now is formatted in UTC by a pattern
	 * with no millisecond field and parsed back by the same formatter, so 12:34:56.789 becomes
	 * 12:34:56.000. Epoch millis do not depend on the zone, so the result is not shifted by the
	 * UTC offset.
	 */
	public long SaveUTCTimeStamp() {
		// Kept as the result if parsing fails, in which case the milliseconds are not dropped.
		long timestamp = new Date().getTime();
		String DATE_FORMAT_NOW = LocalDBDateTimeFormat;
		
		  SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW); 
		 
		  // Format and parse share this zone, so its offset cancels out; giving them different
		  // zones would shift the result by the difference.
		  sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		  String utcTime = sdf.format(new Date());	
			try {
				Date d = sdf.parse(utcTime);
				timestamp = d.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
				
	           return  timestamp;
	}

}
