/*
 * Shows one editable row per mark subtype on the marks screen, reading the screen's current lesson
 * and student. Each bind looks up the Mark for the subtype and student, fills the field, and swaps
 * in a fresh MarkTextWatcher stored in the screen's watchers map, so typing writes into that mark.
 */
package com.drasalio.lehrerapp.students;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Mark;
import com.drasalio.lehrerapp.model.MarkType;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

class MarkEditAdapter extends ItemListAdapter {

	final StudentMarksScreen screen;
	
	MarkEditAdapter(StudentMarksScreen screen, Context context) {
		super(context, R.layout.item_mark_edit);
		this.screen = screen;
	}
	
	@Override
	protected void bindView(View view, int position, Object item) {
		bindMarkView(view, position, (MarkType) item);
	}
	
	protected void bindMarkView(View view, int position, MarkType markType) {
		((TextView) view.findViewById(R.id.TvSubType)).setText(markType.getTag());
		Mark mark = screen.lesson.markFor(markType.getId(), screen.student.getId());
		EditText field = (EditText) view.findViewById(R.id.EtMark);
		// Recycled row views keep their filters, so they are set only the first time a field is
		// bound.
		if(field.getFilters().length == 0)
			field.setFilters(AppUtils.numberFilters);
		
		// The previous watcher must come off before setText, otherwise filling a recycled field
		// would write the new text into the mark of the row it showed before.
		MarkTextWatcher watcher = screen.watchers.get(field);
		if(watcher != null)
			field.removeTextChangedListener(watcher);
		field.setText(mark.getValueText() == null ? "" : mark.getValueText());
		watcher = new MarkTextWatcher(mark, screen.lesson);
		screen.watchers.put(field, watcher);
		field.addTextChangedListener(watcher);
	}
	
}
