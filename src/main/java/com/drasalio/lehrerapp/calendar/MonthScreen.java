package com.drasalio.lehrerapp.calendar;

import com.drasalio.lehrerapp.ContentFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements the screen that displays the calendar view per month. The month
 * view it represents shows pages that each show one month and allows
 * scrolling through them.
 * 
 */
public final class MonthScreen extends CalendarScreen {

	/**
	 * Full month name followed by the year, in the default locale.
	 */
	private static DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.CALENDAR_MONTH;
	}

	@Override
	protected CalendarPage createPage() {
		return new MonthPage();
	}

	@Override
	protected String getTitle() {
		return monthFormat.format(getCurrentDate().getTime());
	}

	@Override
	protected int getCalendarField() {
		// Must match MonthPage, so paging and titles step by months.
		return Calendar.MONTH;
	}
}
