package com.drasalio.lehrerapp.calendar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one day row of CalendarGridAdapter, kept in the row's tag. The names do not match the
 * contents: dateView is TvEventsWeekDay, noteView TvEventsDate, eventContainer the whole-day rows,
 * noteContainer the timed rows and divider RlEventsWholeDay.
 */
class EventViewHolder {

	final CalendarGridAdapter adapter;
	TextView dateView;
	TextView noteView;
	LinearLayout eventContainer;
	LinearLayout noteContainer;
	View divider;

	EventViewHolder(CalendarGridAdapter adapter) {
		this.adapter = adapter;
	}
}
