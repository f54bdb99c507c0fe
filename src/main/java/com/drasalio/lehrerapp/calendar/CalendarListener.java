/*
 * Declares one callback method, onDateChanged, that receives a Calendar.
 */
package com.drasalio.lehrerapp.calendar;

import java.util.Calendar;

public interface CalendarListener {
	void onDateChanged(Calendar cal);
}
