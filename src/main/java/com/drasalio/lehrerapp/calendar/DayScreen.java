package com.drasalio.lehrerapp.calendar;

import com.drasalio.lehrerapp.ContentFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements the screen that displays the calendar view per day. The day view
 * it represents shows pages that each show one single day of events and
 * allows scrolling through them.
 * 
 */
public final class DayScreen extends CalendarScreen {

	/**
	 * Formats with the default locale. The title is the weekday name plus ", " followed by the
	 * default-style date.
	 */
	private static DateFormat weekdayFormat = new SimpleDateFormat("EEEE, ");
	private static DateFormat dateFormat = DateFormat.getDateInstance();

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.CALENDAR_DAY;
	}

	@Override
	protected CalendarPage createPage() {
		return new DayPage();
	}

	@Override
	protected String getTitle() {
		return weekdayFormat.format(getCurrentDate().getTime())
				+ dateFormat.format(getCurrentDate().getTime());
	}

	@Override
	protected int getCalendarField() {
		// Must match DayPage, so the screen and its pages step by the same unit.
		return Calendar.DAY_OF_YEAR;
	}
}
