/*
 * Supplies the reminder spinner with the values of SchoolEvent.REMINDER_MINUTES. bindView casts
 * each item to Integer and shows the number, or the "none" label string when the value is zero or
 * less. CalendarPlanEventScreen uses the selected position as an index to read REMINDER_MINUTES
 * back.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.ViewBindingArrayAdapter;

class ReminderSpinnerAdapter extends ViewBindingArrayAdapter {
	final CalendarPlanEventScreen screen;

	ReminderSpinnerAdapter(CalendarPlanEventScreen screen) {
		super(screen.getActivity(), R.layout.item_spinner_edit, R.layout.item_spinner, SchoolEvent.REMINDER_MINUTES);
		this.screen = screen;
	}

	protected void bindReminder(View view, int position, Integer reminderTime) {
		((TextView) view).setText(reminderTime > 0 ? reminderTime.toString() : screen.getString(R.string.label_event_reminder_none));
	}

	@SuppressWarnings("unchecked")
	@Override protected void bindView(View view, int position, Object object) {
		bindReminder(view, position, (Integer) object);
	}
}
