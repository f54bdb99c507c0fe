/*
 * Copies the hour and minute chosen in the TimePicker into the screen's pickerCalendar, leaving
 * its date unchanged, so confirming the dialog applies both the date and the time picks.
 */
package com.drasalio.lehrerapp.calendar;

import android.widget.TimePicker;

import java.util.Calendar;

class EventTimeListener implements TimePicker.OnTimeChangedListener {
	final CalendarPlanEventScreen screen;

	EventTimeListener(CalendarPlanEventScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hours, int minutes) {
		screen.pickerCalendar.set(Calendar.HOUR_OF_DAY, hours);
		screen.pickerCalendar.set(Calendar.MINUTE, minutes);
	}
}
