/*
 * Edits one student's marks for one lesson and one mark category of a course. Two spinners in a
 * list header choose the lesson and the category. Once both are set, the list is filled with the
 * category's subtypes, which MarkEditAdapter binds against the package-visible lesson and student
 * fields and the shared watchers map. The selected lesson is a copy made by copyWithMarks, so
 * typed values land in that copy, and save or remove hands the copy to ModelRepository.saveMarks.
 */
package com.drasalio.lehrerapp.students;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.courses.LessonSpinnerAdapter;
import com.drasalio.lehrerapp.courses.MarkTypeAdapter;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.Mark;
import com.drasalio.lehrerapp.model.MarkType;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StudentMarksScreen extends Screen implements AdapterView.OnItemSelectedListener {
	
	private LessonSpinnerAdapter lessonAdapter;
	private MarkTypeAdapter typeAdapter;
	private MarkEditAdapter markAdapter;
	/**
	 * Read by MarkEditAdapter and its watchers; it is replaced on each lesson selection.
	 */
	Lesson2 lesson;
	Student student;
	private Lesson course;
	private MarkType markType;
	
	/**
	 * Maps each recycled mark field to its current watcher so a rebind can remove the old one.
	 */
	Map<EditText, MarkTextWatcher> watchers = new HashMap<>();
	private Spinner lessonSpinner;
	private Spinner typeSpinner;
	private TextView studentNameView;
	private TextView courseNameView;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.STUDENTS_MARK;
	}
	
	@Override
	protected final void onBeforeNavigateUp(Screen next) {
		next.withData(student, course);
	}
	
	@Override
	protected final void initViews(View container) {
		
		ListView listView = (ListView) container.findViewById(R.id.LvMarks);
		// container now points to the inflated header, so the lookups below search the header
		// rather than the screen layout.
		container = LayoutInflater.from(getActivity()).inflate(
				R.layout.selection_mark,
				listView, false);
		
		lessonSpinner = (Spinner) container.findViewById(R.id.SMarksLessons);
		typeSpinner = (Spinner) container.findViewById(R.id.SMarkTypes);
		lessonSpinner.setOnItemSelectedListener(this);
		typeSpinner.setOnItemSelectedListener(this);
		studentNameView = (TextView) container.findViewById(R.id.TvStudentName);
		courseNameView = (TextView) container.findViewById(R.id.TvCourseName);
		
		listView.addHeaderView(container, null, false);
		markAdapter = new MarkEditAdapter(this, getActivity());
		listView.setAdapter(markAdapter);
		
	}
	
	@Override
	public void loadData() {
		
		Lesson2 lesson = loadLesson();
		student = ModelRepository.getStudent(getData2());
		if(lesson != null)
			course = lesson.getCourse();
		else
			course = loadCourse();
		
		if(student == null || course == null) {
			goBackWhenResumed();
			return;
		}
		
		studentNameView.setText(student.getTag());
		courseNameView.setText(course.getTag());
		
		this.lessonAdapter = new LessonSpinnerAdapter(getActivity(), course);
		lessonSpinner.setAdapter(lessonAdapter);
		typeAdapter = new MarkTypeAdapter(getActivity(), course);
		typeSpinner.setAdapter(typeAdapter);
		
		if(lesson == null) {
			
			// Initially, select the lesson right before the first one that starts in the future, or
			// the last lesson when none does.
			Calendar current = Calendar.getInstance();
			if(lessonAdapter.getCount() > 0)
				lessonSpinner.setSelection(lessonAdapter.getCount() - 1);
			for(int i = 0; i < lessonAdapter.getCount(); i++) {
				Lesson2 listedLesson = (Lesson2) lessonAdapter.getItem(i);
				if(listedLesson.getStart().after(current)) {
					lessonSpinner.setSelection(i != 0 ? i - 1 : 0);
					break;
				}
			}
		
		} else {
			
			lessonSpinner.setSelection(lessonAdapter.indexOfItem(lesson));
			// The category from the third data value is preselected only when a lesson was passed
			// in.
			typeSpinner.setSelection(typeAdapter.indexOfItem(
					ModelRepository.getMarkCategory(getData3())));
			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_remove:
				if(lesson != null) {
		            // Clears the values of this student's marks whose type belongs to the selected
		            // category, then saves the whole lesson copy.
		            for(Mark mark : lesson.getMarks().values())
		                if(mark.getStudent() == student && mark.getMarkType().getParent() == markType)
		                    mark.setValue(null);
					setRequestRunning(true);
					ModelRepository.saveMarks(lesson,
						new BackOrUpdateOnSuccess(this));
				}
				break;
			case R.id.action_save:
				if(lesson != null) {
					setRequestRunning(true);
					// Unlike remove, saving uses a callback that updates only if the screen
					// changed, instead of going back.
					ModelRepository.saveMarks(lesson,
						new UpdateOnSuccessIfScreenChanged(this));
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()) {
			case R.id.SMarksLessons:
				// Each lesson selection makes a fresh copy with copyWithMarks; rows bound after
				// this read and write that copy.
				lesson = ((Lesson2) lessonAdapter.getItem(position))
					.copyWithMarks();
				break;
			case R.id.SMarkTypes:
				markType = (MarkType) typeAdapter.getItem(position);
				break;
		}
		// Each spinner reports on its own, so the list stays unchanged until both a lesson and a
		// category have been selected.
		if(lesson == null || markType == null)
			return;
		markAdapter.getItems().clear();
		for(MarkType subType : markType.getChildren())
			markAdapter.getItems().add(subType);
		markAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
}
