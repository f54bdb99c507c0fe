/*
 * Shows each course student's mark average below a header whose link opens the lesson marks screen
 * for the course. Tapping a student opens that student's marks for the course.
 */
package com.drasalio.lehrerapp.courses;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.SlideDirection;
import com.drasalio.lehrerapp.model.Lesson;

public final class MarkOverviewScreen extends CourseBaseScreen implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private MarkAverageAdapter adapter;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.SCHEDULE_MARK_OVERVIEW;
	}

	@Override
	protected void initContent(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.LvMarks);
		listView.setOnItemClickListener(this);

		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.selection_mark_overview, listView, false);
		header.findViewById(R.id.TvLessonMarks).setOnClickListener(this);
		// Non-selectable header at position 0, so student rows start at list position 1.
		listView.addHeaderView(header, null, false);
	}

	@Override
	protected void bindData() {
		adapter = new MarkAverageAdapter(this, getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		final Lesson course = getCourse();

		if (course != null) {
			// Subtracts one for the header: list position 1 is the adapter's first student.
			navigateTo(
					ContentFragment.STUDENTS_MARKS.createScreen().withData(
							adapter.getItem(position - 1), course),
					SlideDirection.DOWN);
		}
	}

	@Override
	public void onClick(View v) {
		final Lesson course = getCourse();

		// As with row taps, nothing opens while the course is null.
		if (course != null) {
			pushScreen(ContentFragment.SCHEDULE_MARKS.createScreen().withData(course));
		}
	}

}
