/*
 * Provides the form for creating or editing a single calendar note. loadData takes the note from
 * loadCalendarNote and edits a copy of it if one exists; otherwise it creates a new note dated now
 * with empty text. Saving requires non-empty content, writes that content into the note, and sends
 * an update for an existing note or a create for a new one.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.CalendarNote;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

public class CalendarPlanNoteScreen extends Screen {

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.CALENDAR_PLAN_NOTE;
	}

	@Override
	protected final ContentFragment getParentItem() {
		// An edited note returns to the default parent, which receives the note through
		// onBeforeNavigateUp; a new note returns to the notes list.
		return editing && note != null ? super.getParentItem() : ContentFragment.CALENDAR_NOTES;
	}

	@Override
	protected final void onBeforeNavigateUp(final Screen parentScreen) {
		if (editing && note != null) parentScreen.withData(note);
	}

	private TextView dateView;
	private EditText contentEdit;
	private CalendarNote note;
	private boolean editing;

	@Override
	protected final void initViews(View rootView) {
		dateView = (TextView) rootView.findViewById(R.id.TvDate);
		contentEdit = (EditText) rootView.findViewById(R.id.EtNote);
	}

	@Override
	public void loadData() {
		note = loadCalendarNote();
		editing = note != null;
		if (editing) { // create a copy of the existing note
			note = note.copy();
		} else { // create a new note and set date to current day
			note = new CalendarNote(null, "", Calendar.getInstance());
		}
		dateView.setText(AppUtils.formatDate(note.getDate()));
		contentEdit.setText(note.getTag());
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				if (getTextOf(contentEdit).isEmpty()) {
					showMessage(R.string.toast_invalid_content);
				} else if (note != null) {
					note.setTag(getTextOf(contentEdit));
					// A request is marked as running before the repository call;
					// BackOrUpdateOnSuccess receives the result.
					setRequestRunning(true);
					if (editing) { // updated existing note -> save it
						ModelRepository.updateCalendarNote(note, new BackOrUpdateOnSuccess(this));
					} else { // new note -> create it
						ModelRepository.createCalendarNote(note, new BackOrUpdateOnSuccess(this));
					}
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
