/*
 * Forwards a click on a day-view event row to the DayPage that owns the adapter, which passes the
 * event on to its event listener.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;

import com.drasalio.lehrerapp.model.SchoolEvent;

class EventClickListener implements View.OnClickListener {

	final SchoolEvent event;
	final DayAdapter adapter;

	EventClickListener(DayAdapter adapter, SchoolEvent event) {
		this.adapter = adapter;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		adapter.page.openEvent(event);
	}
}
