/*
 * Shows the notes in date order and lets the user add, edit or delete them. Adding and editing
 * both push CALENDAR_PLAN_NOTE, and only editing attaches the tapped note as data. Deleting takes
 * two steps: the long tap remembers the note in selectedNote and opens a confirm dialog, whose
 * buttons call back onClick. onClick asks ModelRepository to delete the note and, on results 2 and
 * 3, reloads the current screen.
 */
package com.drasalio.lehrerapp.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.CalendarNote;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.UiResultReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the calendar notes by date. A tap opens a note in CALENDAR_PLAN_NOTE, a long tap offers
 * to delete it, and the menu plans a new note.
 */
public class CalendarNotesScreen extends Screen implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	private CalendarNoteAdapter adapter;
	private CalendarNote selectedNote;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.CALENDAR_NOTES;
	}

	@Override
	protected void initViews(View rootView) {
		adapter = new CalendarNoteAdapter(getActivity());
		ListView listView = (ListView) rootView.findViewById(R.id.LvNotes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void loadData() {
		// The repository keeps the notes unordered, so they are sorted by date here.
		List<CalendarNote> notes = new ArrayList<CalendarNote>(ModelRepository.getCalendarNotes());
		// Sorts a copy, so the repository's list stays untouched. Collections.sort is stable, so
		// notes with equal dates keep their repository order.
		Collections.sort(notes, new Comparator<CalendarNote>() {
			@Override
			public int compare(CalendarNote note1, CalendarNote note2) {
				return note1.getDate().compareTo(note2.getDate());
			}
		});
		adapter.setItems(notes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_note:
				// Pushed without withData, unlike a tap on a row.
				pushScreen(ContentFragment.CALENDAR_PLAN_NOTE.createScreen());
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pushScreen(ContentFragment.CALENDAR_PLAN_NOTE.createScreen()
				.withData((CalendarNote) adapter.getItem(position)));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The note is deleted only once the dialog is confirmed.
		selectedNote = (CalendarNote) adapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_remove_note);
		builder.setMessage(R.string.label_remove_note_confirm);
		builder.setPositiveButton(R.string.button_confirm, this);
		builder.setNegativeButton(R.string.button_cancel, this);
		builder.show();
		// Returning true consumes the long tap, so no normal click follows it.
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button only closes the dialog. selectedNote stays set until the next long
		// tap.
		if (which == DialogInterface.BUTTON_POSITIVE && selectedNote != null) {
			// The request flag is cleared here only on results 2 and 3; every other result goes to
			// onResultReceived.
			setRequestRunning(true);
			ModelRepository.deleteCalendarNote(selectedNote, new UiResultReceiver() {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// On success the current screen, normally this list, is loaded again.
					if (resultCode == 2 || resultCode == 3) {
						setRequestRunning(false);
						refreshCurrent();
					} else {
						onResultReceived(resultCode, resultData);
					}
				}
			});
		}
		// Dismissed for either button, while the delete goes on and reports through the callback.
		dialog.dismiss();
	}
}
