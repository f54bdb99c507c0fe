/*
 * Lists one student's absences in one course under a header with the student's portrait, name and
 * course name. loadData resolves the student and course and builds an AbsenceAdapter, which groups
 * the absences into authorized and unauthorized sections with label and total rows. Tapping a real
 * absence opens the absence editor with that lesson and student, and the add action opens it with
 * the course and student.
 */
package com.drasalio.lehrerapp.students;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Absence;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;

public class StudentAbsencesScreen extends Screen implements AdapterView.OnItemClickListener {
	
	private AbsenceAdapter absenceAdapter;
	private Student student;
	private Lesson course;
	
	private ListView absenceList;
	private FrameLayout headerLayout;
	private ImageView portraitView;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.STUDENTS_ABSENCES;
	}
	
	@Override
	protected final ContentFragment getParentItem() {
		// Up leads to the student details only when the student belongs to exactly one classroom;
		// otherwise the default parent is used.
		return student != null &&
			student.getClassrooms().size() == 1 ?
			ContentFragment.STUDENTS_DETAILS :
			super.getParentItem();
	}
	
	@Override
	protected final void onBeforeNavigateUp(final Screen next) {
		if(student != null)
			next.withData(student);
	}

	@Override
	protected final void initViews(View container) {
		
		absenceList = (ListView) container.findViewById(R.id.LvAbsences);
		absenceList.setOnItemClickListener(this);
		
		headerLayout = (FrameLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.portrait, absenceList, false);
		
		portraitView = (ImageView) headerLayout.findViewById(R.id.IvPortrait);
		// The portrait header is not selectable and takes list position 0, so list positions are
		// one ahead of adapter positions.
		absenceList.addHeaderView(headerLayout, null, false);
		
	}
	
	@Override
	public void loadData() {
		
		// The student comes from the screen's student data and the course id from its second data
		// value; if either is missing the screen leaves.
		student = loadStudent();
		course = ModelRepository.getCourse(getData2());
		
		if(student == null || course == null) {
			goBackWhenResumed();
			return;
		}

		student.loadImageOrPlaceholder(getActivity(), portraitView);		
		((TextView) headerLayout.findViewById(R.id.TvName)).setText(student.getTag());
		((TextView) headerLayout.findViewById(R.id.TvCourses)).setText(course.getTag());
		
		absenceAdapter = new AbsenceAdapter(getActivity(), student, course);
		absenceList.setAdapter(absenceAdapter);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The portrait is loaded again after a configuration change, once a student has loaded.
		if(student != null)
			student.loadImageOrPlaceholder(getActivity(), portraitView);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_add_absence:
				if(this.course != null && this.student != null)
					pushScreen(ContentFragment.STUDENTS_ABSENCE.createScreen()
						.withData(course, student));
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 1 is the first adapter item because of the header row.
		Absence absence = (Absence) absenceAdapter.getItem(position - 1);
		// Label and total rows are headings and open nothing.
		if(!absence.isHeading())
		pushScreen(ContentFragment.STUDENTS_ABSENCE.createScreen()
				.withData(absence.getLesson(), absence.getStudent()));
	}
	
}
