/*
 * Base for screens about one course: it finds the name and student-count views, loads the course,
 * fills those views and only then calls the subclass's bindData. If no course loads, bindData is
 * skipped and goBackWhenResumed is called instead.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Lesson;

public abstract class CourseBaseScreen extends Screen {

	private Lesson course;
	private TextView nameView, countView;

	@Override
	protected void onBeforeNavigateUp(Screen parentScreen) {
		// Hands the course to the parent so it still has its data after navigating up.
		if (getCourse() != null) {
			parentScreen.withData(getCourse());
		}
	}

	@Override
	protected final void initViews(View rootView) {
		nameView = (TextView) rootView.findViewById(R.id.TvCourseName);
		countView = (TextView) rootView.findViewById(R.id.TvStudentCount);

		initContent(rootView);
	}

	protected abstract void initContent(View rootView);

	@Override
	public final void loadData() {
		course = super.loadCourse();

		if (course == null) {
			goBackWhenResumed();
		} else {
			nameView.setText(course.getTag());
			countView.setText("(" + course.getStudents().size() + ")");

			bindData();
		}
	}

	protected abstract void bindData();

	public final Lesson getCourse() {
		return course;
	}

}
