/*
 * Copies the year, month and day chosen in the DatePicker into the screen's pickerCalendar,
 * leaving its hour and minute unchanged.
 */
package com.drasalio.lehrerapp.calendar;

import android.widget.DatePicker;

class EventDateListener implements DatePicker.OnDateChangedListener {
	final CalendarPlanEventScreen screen;

	EventDateListener(CalendarPlanEventScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		screen.pickerCalendar.set(year, monthOfYear, dayOfMonth);
	}
}
