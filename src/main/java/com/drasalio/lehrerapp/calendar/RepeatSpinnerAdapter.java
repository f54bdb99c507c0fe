/*
 * Supplies the repeat spinner with RepeatType.all(). bindView casts each item to RepeatType and
 * sets its label string resource on the TextView. CalendarPlanEventScreen reads a selected
 * position as a RepeatType ordinal, so the list order must follow the enum.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.RepeatType;
import com.drasalio.lehrerapp.util.ViewBindingArrayAdapter;

class RepeatSpinnerAdapter extends ViewBindingArrayAdapter {
	final CalendarPlanEventScreen screen;

	RepeatSpinnerAdapter(CalendarPlanEventScreen screen) {
		super(screen.getActivity(), R.layout.item_spinner_edit, R.layout.item_spinner, RepeatType.all());
		this.screen = screen;
	}

	protected void bindRepeat(View view, int position, RepeatType repeat) {
		((TextView) view).setText(repeat.getLabelRes());
	}

	@SuppressWarnings("unchecked")
	@Override protected void bindView(View view, int position, Object object) {
		bindRepeat(view, position, (RepeatType) object);
	}
}
