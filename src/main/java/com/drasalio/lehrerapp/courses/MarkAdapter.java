/*
 * Binds one row per course student, sorted by name, to that student's mark of the chosen mark type
 * in a lesson. Each row's text field edits the mark through a MarkTextWatcher, and tapping a row
 * reports its adapter position to the click listener via MarkClickListener.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.Mark;
import com.drasalio.lehrerapp.model.MarkType;
import com.drasalio.lehrerapp.model.PersonField;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.students.MarkTextWatcher;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.util.HashMap;
import java.util.Map;

public class MarkAdapter extends ItemListAdapter<Student> implements
		View.OnClickListener {

	AdapterView.OnItemClickListener itemClickListener;
	private MarkType subType;
	private Lesson2 lesson;
	private Lesson course;
	/**
	 * Maps each row's mark field to the watcher currently attached, so a recycled row can drop its
	 * old watcher before rebinding.
	 */
	private Map watchers = new HashMap();

	public MarkAdapter(Context context, Lesson course,
			AdapterView.OnItemClickListener itemClickListener) {

		super(context, R.layout.item_course_mark);
		
		this.itemClickListener = itemClickListener;
		this.course = course;
	}

	/**
	 * Must be called before any row binds, since bindView dereferences lesson and subType.
	 */
	public void setLessonSubType(Lesson2 lesson, MarkType subType) {
		this.lesson = lesson;
		this.subType = subType;

		setItems(AppUtils.sortedCopy(course.getStudents().values(), PersonField.NAME));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void bindView(View view, int position, Student person) {

		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_alt
				: R.drawable.list_selector_alt_two);

		final Mark mark = lesson.markFor(subType.getId(), person.getId());

		person.loadImage(getContext(), (ImageView) view.findViewById(R.id.IvPortrait));
		((TextView) view.findViewById(R.id.TvName)).setText(person.getFullName());

		view.findViewById(R.id.FlMark).setOnClickListener(this);
		EditText etMark = (EditText) view.findViewById(R.id.EtMark);
		// Filters are installed only while none are set, so a recycled field keeps those already
		// given.
		if (etMark.getFilters().length == 0) {
			etMark.setFilters(AppUtils.numberFilters);
		}
		// The old watcher is removed before setText and the new one added after it, so loading
		// this student's value neither writes into the previous student's mark nor echoes into
		// this one.
		TextWatcher tw = (TextWatcher) watchers.get(etMark);
		if (tw != null) {
			etMark.removeTextChangedListener(tw);
		}
		// A mark without a value text shows an empty field.
		etMark.setText(mark.getValueText() == null ? "" : mark
				.getValueText());
		tw = new MarkTextWatcher(mark, lesson);
		watchers.put(etMark, tw);
		etMark.addTextChangedListener(tw);

		view.setOnClickListener(new MarkClickListener(this, position));
	}

	/**
	 * Taps on the mark frame are routed here and ignored, apart from the row's own click listener.
	 */
	@Override
	public void onClick(View v) {
	}

}
