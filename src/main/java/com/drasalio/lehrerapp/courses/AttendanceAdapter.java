/*
 * Binds one row per course student, sorted by name, to that student's absence record in the lesson
 * given to setLesson. Each row's switch shows and edits that absence through an
 * AttendanceSwitchListener, which can also forward a click to the listener passed at construction.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Absence;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.PersonField;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;
import com.drasalio.lehrerapp.util.Switch;

public class AttendanceAdapter extends ItemListAdapter<Student> {

	/**
	 * Package-visible so AttendanceSwitchListener can reach the screen's click handler when a
	 * switch is turned off.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	private Lesson2 lesson;
	private Lesson course;
	
	public AttendanceAdapter(Context context, Lesson course, AdapterView.OnItemClickListener itemClickListener) {
		
		super(context, R.layout.item_course_attendance);
		
		this.itemClickListener = itemClickListener;
		this.course = course;
	}
	
	/**
	 * Must be called before any row binds, since bindView dereferences lesson; it also resets the
	 * rows to the course's students sorted by name.
	 */
	public void setLesson(Lesson2 lesson) {
		this.lesson = lesson;
		
		setItems(AppUtils.sortedCopy(course.getStudents().values(), PersonField.NAME));
	}
	
	@Override
	protected void bindView(View view, int position, Student person) {
		
		// Even positions get list_selector_alt and odd ones the holo light selector, so rows
		// alternate; position 3, for example, gets the holo light one.
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_alt : R.drawable.apptheme_list_selector_holo_light);
		
		final Absence absence = lesson.absenceFor(person.getId());

		person.loadImage(getContext(), (ImageView)view.findViewById(R.id.IvPortrait));
		((TextView)view.findViewById(R.id.TvName)).setText(person.getFullName());
		
		Switch sAttended = (Switch)view.findViewById(R.id.SAttended);
		// Rows are recycled, so the listener from the view's previous binding is cleared before
		// set; otherwise the programmatic change could write into the absence of the student the
		// view showed before.
		sAttended.setOnSwitchListener(null);
		sAttended.set(absence.isLate());
		// A new listener per bind captures this row's absence, view and adapter position.
		sAttended.setOnSwitchListener(new AttendanceSwitchListener(this, absence, view, position));
	}

}
