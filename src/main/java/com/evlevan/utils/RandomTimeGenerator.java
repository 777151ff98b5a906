/*
 * Picks a random alarm moment tomorrow between two whole hours and returns it as millis with its
 * hour and minute.
 */
package com.evlevan.utils;

import com.evlevan.model.AlarmTime;

import java.util.Calendar;
import java.util.Random;

public class RandomTimeGenerator {
	
	// This method will return Alarm Time in between given start and end Time.
	public static AlarmTime getAlarmRandomTime(int startTime, int endTime) {
		
		Calendar calendarStart = Calendar.getInstance();
		// Seconds and milliseconds keep their current values, since only the hour and minute are
		// reset.
		calendarStart.add(Calendar.DATE, 1);
		calendarStart.set(Calendar.HOUR_OF_DAY, startTime);
		calendarStart.set(Calendar.MINUTE, 0);
		
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.add(Calendar.DATE, 1);
		calendarEnd.set(Calendar.HOUR_OF_DAY, endTime);
		calendarEnd.set(Calendar.MINUTE, 0);
		
		long LOWER_RANGE = calendarStart.getTimeInMillis(); 
		long UPPER_RANGE = calendarEnd.getTimeInMillis();
		Random random = new Random();
		// nextDouble is in [0,1), so for start 9 and end 11 the span is 7,200,000 ms and 0.5 gives
		// 10:00; if end is before start the result falls before start.
		long randomTime = LOWER_RANGE + (long)(random.nextDouble()*(UPPER_RANGE - LOWER_RANGE));
		
		Calendar calendarAlarm = Calendar.getInstance();
		calendarAlarm.setTimeInMillis(randomTime);
		return new AlarmTime(randomTime, calendarAlarm.get(Calendar.HOUR_OF_DAY), calendarAlarm.get(Calendar.MINUTE));
	}

}
