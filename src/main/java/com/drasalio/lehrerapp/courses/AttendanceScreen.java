/*
 * Shows a course's lessons in a spinner placed in the list header and, below it, attendance rows
 * for the selected lesson. Selecting a lesson works on a copy with its absences, which the rows
 * edit and the save action sends through ModelRepository. Tapping a row, or turning a row's switch
 * off, opens that student's absence screen for the selected lesson.
 */
package com.drasalio.lehrerapp.courses;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen.UpdateOnSuccessIfScreenChanged;
import com.drasalio.lehrerapp.SlideDirection;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.ModelRepository;

public final class AttendanceScreen extends CourseBaseScreen implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private Spinner lessonSpinner;
	private ListView listView;
	private AttendanceAdapter attendanceAdapter;
	private LessonSpinnerAdapter lessonAdapter;
	/**
	 * Copy of the spinner's current lesson that the rows edit; null until a lesson is selected,
	 * and while null both save and row taps do nothing.
	 */
	private Lesson2 selectedLesson;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.SCHEDULE_ATTENDANCE;
	}

	@Override
	protected void initContent(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.LvAttendance);
		listView.setOnItemClickListener(this);

		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.selection_lesson_attendance, listView, false);
		lessonSpinner = (Spinner) header.findViewById(R.id.SAttendanceLessons);
		lessonSpinner.setOnItemSelectedListener(this);
		// Added as a non-selectable header, so it takes list position 0 and every student row sits
		// one position after its adapter index.
		listView.addHeaderView(header, null, false);
	}

	@Override
	protected void bindData() {
		lessonAdapter = new LessonSpinnerAdapter(getActivity(), getCourse());
		lessonSpinner.setAdapter(lessonAdapter);

		attendanceAdapter = new AttendanceAdapter(getActivity(), getCourse(), this);
		listView.setAdapter(attendanceAdapter);

		// When data2 holds a previously selected lesson, the spinner is moved back to it.
		if (getData2() != null) {
			lessonSpinner.setSelection(lessonAdapter.indexOfItem(
					ModelRepository.getLesson(getData2())));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			if (selectedLesson != null) {
				setRequestRunning(true);

				ModelRepository.saveAbsences(selectedLesson,
						new UpdateOnSuccessIfScreenChanged(this));
			}

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		selectedLesson = ((Lesson2)lessonAdapter.getItem(position)).copyWithAbsences();
		
		setData2(selectedLesson);

		// Putting the copy back into the spinner's list makes getItem(position) below return it,
		// so the rows edit the same object that save later sends.
		lessonAdapter.getItems().set(position, selectedLesson);
		
		if (!lessonAdapter.isEmpty()) {
			attendanceAdapter.setLesson(
					(Lesson2)lessonAdapter.getItem(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (selectedLesson != null) {
			// The header takes position 0, so list position 1 maps to the adapter's first student
			// at index 0.
			navigateTo(
					ContentFragment.STUDENTS_ABSENCE.createScreen().withData(selectedLesson,
							attendanceAdapter.getItem(position - 1)),
					SlideDirection.DOWN);
		}
	}

}
