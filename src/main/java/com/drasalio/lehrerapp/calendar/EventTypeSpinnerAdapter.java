/*
 * Supplies the event-type spinner with the items from EventType.withLabels(), passing two layout
 * resources to ViewBindingArrayAdapter. bindView casts each item to EventType and shows its label
 * text. CalendarPlanEventScreen maps a selected position to an EventType ordinal.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.EventType;
import com.drasalio.lehrerapp.util.ViewBindingArrayAdapter;

class EventTypeSpinnerAdapter extends ViewBindingArrayAdapter {
	final CalendarPlanEventScreen screen;

	EventTypeSpinnerAdapter(CalendarPlanEventScreen screen) {
		super(screen.getActivity(), R.layout.item_spinner_edit, R.layout.item_spinner, EventType.withLabels());
		this.screen = screen;
	}

	protected void bindType(View view, int position, EventType eventType) {
		((TextView) view).setText(eventType.getLabel());
	}

	@SuppressWarnings("unchecked")
	@Override protected void bindView(View view, int position, Object object) {
		bindType(view, position, (EventType) object);
	}
}
