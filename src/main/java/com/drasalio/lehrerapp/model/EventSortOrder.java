/*
 * Compares events by hour and minute only; the date is ignored, so equal times on different days
 * compare as equal.
 */
package com.drasalio.lehrerapp.model;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Orders one day's events by the time of day of their start, then of their end, so a repeated
 * event sorts by its time on that day and not by its first date.
 */
public enum EventSortOrder implements Comparator<SchoolEvent> {

	TIME;

	@Override
	public int compare(SchoolEvent lhs, SchoolEvent rhs) {
		// A start of 8:15 gives 495 and 9:00 gives 540, so the result is -45; values stay within 0
		// to 1439, so the subtraction cannot overflow.
		int result = minuteOfDay(lhs.getStart()) - minuteOfDay(rhs.getStart());
		if (result == 0) result = minuteOfDay(lhs.getEnd()) - minuteOfDay(rhs.getEnd());
		return result;
	}

	private static int minuteOfDay(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

}
