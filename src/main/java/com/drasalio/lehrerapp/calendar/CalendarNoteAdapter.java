/*
 * Binds one CalendarNote per item_calendar_note row. The date is formatted by AppUtils.formatDate,
 * and the text comes from the note's tag.
 */
package com.drasalio.lehrerapp.calendar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.CalendarNote;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

/**
 * Rows of the calendar notes list: the note's date and its text.
 */
class CalendarNoteAdapter extends ItemListAdapter {

	CalendarNoteAdapter(Context context) {
		super(context, R.layout.item_calendar_note);
	}

	@Override
	protected void bindView(View view, int position, Object item) {
		// The cast requires that only CalendarNote objects were passed to setItems.
		CalendarNote note = (CalendarNote) item;
		((TextView) view.findViewById(R.id.TvNoteDate)).setText(AppUtils.formatDate(note.getDate()));
		((TextView) view.findViewById(R.id.TvNoteText)).setText(note.getTag());
	}
}
