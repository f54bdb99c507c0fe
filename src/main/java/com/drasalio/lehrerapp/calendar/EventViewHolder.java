/*
 * Holds one day row's views plus the adapter that made it; only the adapter is set at
 * construction, and the view fields are filled in afterwards.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one day row of CalendarGridAdapter, kept in the row's tag.
 */
class EventViewHolder {

	final CalendarGridAdapter adapter;
	TextView weekdayView;
	TextView dateView;
	LinearLayout wholeDayEvents;
	LinearLayout timedEvents;
	View wholeDayContainer;

	EventViewHolder(CalendarGridAdapter adapter) {
		this.adapter = adapter;
	}
}
