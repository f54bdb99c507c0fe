/*
 * Lists students grouped by course, with courses sorted by subject and students by name within
 * each course. applyFilter narrows the course list to courses having at least one student whose
 * sort key contains the lower-cased query. applyLowerCaseFilter then adds, for each remaining
 * course, a heading item made by Student.fromLastName from the course tag, followed by the
 * course's students that match its filter.
 */
package com.drasalio.lehrerapp.students;

import android.content.Context;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.CourseSortKey;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.PersonField;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Collection;
import java.util.List;

public class StudentsByCourseAdapter extends StudentListAdapter {
	
	private List<Lesson> courses = AppUtils.sortedCopy(ModelRepository.getCourses(), CourseSortKey.SUBJECT);
	
	public StudentsByCourseAdapter(Context context) {
		super(context);
		applyLowerCaseFilter(null);
	}
	
	@Override
	public int getLabelRes() {
		return R.string.label_students_sort_course;
	}
	
	@Override
	protected void applyLowerCaseFilter(String filter) {
		// Field initializers run only after the superclass constructor returns, so a call arriving
		// here during it finds courses null; the constructor then calls again with null, which
		// adds every student.
		if(courses == null)
			return;
		for(Lesson course : courses) {
			getItems().add(Student.fromLastName(course.getTag()));
			for(Student student :
					(List<Student>) AppUtils.sortedCopy(course.getStudents().values(), PersonField.NAME))
				if(filter == null ||
						student.getSortKey().contains(filter))
					getItems().add(student);
		}
	}
	
	@Override
	protected void applyFilter(CharSequence query) {
		// Example: the query "Mü" becomes "mü", and a course is kept as soon as one student's sort
		// key contains it; the break keeps each course from being added more than once.
		courses.clear();
		for(Lesson course : (List<Lesson>) AppUtils.sortedCopy(ModelRepository.getCourses(), CourseSortKey.SUBJECT))
			for(Student student : (Collection<Student>) course.getStudents().values())
				if(query == null ||
						query.length() == 0 ||
						student.getSortKey().contains(query.toString().toLowerCase())) {
					courses.add(course);
					break;
				}
	}
	
}
