/*
 * Lets the user add, edit or remove one student's absence for a lesson of a course. loadData
 * resolves the student and course from the screen's data, fills the lesson spinner and picks a
 * starting lesson. Each spinner selection then loads that lesson's absence for the student into
 * the fields. The two switches show or hide the lateness input and set the authorization flag. The
 * save and remove menu actions send the absence to ModelRepository with a callback that goes back
 * or updates on success.
 */
package com.drasalio.lehrerapp.students;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.courses.LessonSpinnerAdapter;
import com.drasalio.lehrerapp.model.Absence;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.OnSwitchListener;
import com.drasalio.lehrerapp.util.Switch;

import java.util.Calendar;

public class EditAbsenceScreen extends Screen
		implements AdapterView.OnItemSelectedListener, OnSwitchListener {
	
	private LessonSpinnerAdapter lessonAdapter;
	private Lesson course;
	private Student student;
	private Absence absence;
	/**
	 * True when the selected lesson's absence is not local; it picks update over create on save,
	 * delete over plain going back on remove, and the edit or add title.
	 */
	private boolean editing;
	
	private Spinner lessonSpinner;
	private Switch attendedSwitch;
	private Switch authorizedSwitch;
	private EditText latenessField;
	private EditText noteField;
	private View latenessDivider;
	private View latenessLayout;
	
	private TextView titleView;
	private TextView studentNameView;
	private TextView courseNameView;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.STUDENTS_ABSENCE;
	}
	
	@Override
	protected final void onBeforeNavigateUp(Screen next) {
		// The parent screen gets the same student and course so it can show them again.
		next.withData(student, course);
	}
	
	@Override
	protected final void initViews(View container) {
		lessonSpinner = (Spinner) container.findViewById(R.id.SAbsenceLessons);
		lessonSpinner.setOnItemSelectedListener(this);
		attendedSwitch = (Switch) container.findViewById(R.id.SAttended);
		attendedSwitch.setOnSwitchListener(this);
		authorizedSwitch = (Switch) container.findViewById(R.id.SAuthorized);
		authorizedSwitch.setOnSwitchListener(this);
		latenessField = (EditText) container.findViewById(R.id.EtLateness);
		latenessField.setFilters(AppUtils.digitFilters);
		noteField = (EditText) container.findViewById(R.id.EtNote);
		latenessDivider = container.findViewById(R.id.VLatenessDivider);
		latenessLayout = container.findViewById(R.id.LlLateness);
		titleView = (TextView) container.findViewById(R.id.TvAbsenceTitle);
		studentNameView = (TextView) container.findViewById(R.id.TvStudentName);
		courseNameView = (TextView) container.findViewById(R.id.TvCourseName);
	}
	
	@Override
	public void loadData() {
		
		// The course comes from the given lesson when there is one, and only otherwise from the
		// screen's own course data; the student id is the second data value.
		Lesson2 lesson = loadLesson();
		student = ModelRepository.getStudent(getData2());
		if(lesson != null)
			course = lesson.getCourse();
		else
			course = loadCourse();
			
		// Without both a student and a course nothing else is set up, and the screen leaves once
		// it is resumed.
		if(student == null || course == null) {
			goBackWhenResumed();
			return;
		}
		
		studentNameView.setText(student.getTag());
		courseNameView.setText(course.getTag());
		
		lessonAdapter = new LessonSpinnerAdapter(getActivity(), course);
		lessonSpinner.setAdapter(lessonAdapter);

		if(lesson == null) {
			// Initially, select the lesson right before the first one that starts in the future, or
			// the last lesson when none does.
			Calendar current = Calendar.getInstance();
			// Example: lessons start yesterday, today at 8:00 and tomorrow, and it is now noon
			// today; the first future lesson is at index 2, so index 1 (today) is selected. With
			// no future lesson the last index set here stays.
			if(lessonAdapter.getCount() > 0)
				lessonSpinner.setSelection(lessonAdapter.getCount() - 1);
			for(int i = 0; i < lessonAdapter.getCount(); i++) {
				Lesson2 listedLesson = (Lesson2) lessonAdapter.getItem(i);
				if(listedLesson.getStart().after(current)) {
					// If the very first lesson already lies in the future, index 0 is kept rather
					// than -1.
					lessonSpinner.setSelection(i != 0 ? i - 1 : 0);
					break;
				}
			}
		} else {
			// A lesson passed in is selected directly, which fires onItemSelected and loads its
			// absence.
			lessonSpinner.setSelection(lessonAdapter.indexOfItem(lesson));
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_remove:
				// No absence exists until the spinner has reported a selection.
				if(absence == null)
					break;
				// Only a non-local absence is deleted through the repository; a local one is
				// dropped by just going back.
				if(editing) {
					setRequestRunning(true);
					ModelRepository.deleteAbsence(absence,
							new BackOrUpdateOnSuccess(this));
				} else {
					goBackIfAttached();
				}
				break;
			case R.id.action_save:
				if(absence == null)
					break;
				// Lateness and note are copied from the fields only now, so the isLate check below
				// sees the entered values.
				absence.setLateness(getLatenessMinutes());
				absence.setNote(getTextOf(noteField));
				if(absence.isLate()) {
					showMessage(R.string.toast_no_absence);
					break;
				}
				// The request flag is raised before the asynchronous create or update, whose
				// callback handles the result.
				setRequestRunning(true);
				if(editing)
					ModelRepository.updateAbsence(absence,
							new BackOrUpdateOnSuccess(this));
				else
					ModelRepository.createAbsence(absence,
							new BackOrUpdateOnSuccess(this));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Absences that are not local are edited as a copy, so changes reach the lesson's object
		// only through the repository call; a local absence without an effective id gets a
		// temporary one first.
		Lesson2 lesson = (Lesson2) lessonAdapter.getItem(position);
		absence = lesson.absenceFor(student.getId());
		editing = !absence.isLocal();
		if(editing)
			absence = absence.copy(); else
		if(absence.getEffectiveId() == null)
			absence.assignTemporaryId();
		
		titleView.setText(editing ?
				R.string.label_edit_absence :
				R.string.label_add_absence);
		
		// When the absence reports isLate the minutes field is left empty instead of showing the
		// stored lateness.
		latenessField.setText(
				absence.isLate() ? "" :
				String.valueOf(
				absence.getLateness()));
		noteField.setText(absence.getNote());
		
		attendedSwitch.set(!absence.isOnTime());
		authorizedSwitch.set(absence.isAuthorized());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onSwitched(int id, boolean checked) {
		switch(id) {
			case R.id.SAttended:
				// The attended switch shows or hides the minutes input; for a new absence,
				// switching it off also switches authorized off.
				latenessDivider.setVisibility(checked ? View.VISIBLE : View.GONE);
				latenessLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
				if(absence != null && !editing) {
					if(!checked) {
						authorizedSwitch.switchOff();
					}
				}
				break;
			case R.id.SAuthorized:
				// Authorization is written to the absence at once, whereas lateness and note are
				// applied only on save.
				if(absence != null)
					absence.setAuthorized(checked);
				break;
		}
	}
	
	/**
	 * Attended off gives 0, which the absence list shows as fully absent; attended on with "15"
	 * gives 15; attended on with an empty or all-zero field such as "000" gives -1.
	 */
	private int getLatenessMinutes() {
		return attendedSwitch.isUnchecked() ? 0 :
			!getTextOf(latenessField).matches("0*") ?
			Integer.parseInt(getTextOf(latenessField)) :
				-1;
	}
	
}
