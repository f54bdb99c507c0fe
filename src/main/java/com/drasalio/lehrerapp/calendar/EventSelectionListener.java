/*
 * Callback through which a calendar page hands on the event the user tapped.
 */
package com.drasalio.lehrerapp.calendar;

import com.drasalio.lehrerapp.model.SchoolEvent;

/**
 * Receives the events tapped on a calendar page.
 */
public interface EventSelectionListener {
	void onEventClick(SchoolEvent event);
}
