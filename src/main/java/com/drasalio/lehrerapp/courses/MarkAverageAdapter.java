/*
 * Lists the students of the overview screen's course, sorted by name, each with the course's
 * getAverage for them formatted by AppUtils.formatDecimal.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.PersonField;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

class MarkAverageAdapter extends ItemListAdapter<Student> {

	final MarkOverviewScreen screen;

	public MarkAverageAdapter(MarkOverviewScreen screen, Context context) {

		super(context, R.layout.item_course_mark_average);

		this.screen = screen;

		// Filled once at construction, so the screen's course must already be loaded;
		// MarkOverviewScreen builds this adapter only in bindData, which runs after the course is
		// set.
		getItems().addAll(AppUtils.sortedCopy(screen.getCourse().getStudents().values(), PersonField.NAME));
	}

	@Override
	protected void bindView(View view, int position, Student person) {

		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_alt
				: R.drawable.list_selector_alt_two);

		person.loadImage(getContext(), (ImageView) view
				.findViewById(R.id.IvPortrait));
		((TextView) view.findViewById(R.id.TvName)).setText(person
				.getFullName());
		((TextView) view.findViewById(R.id.TvAverage))
				.setText(AppUtils.formatDecimal(screen.getCourse()
						.getAverage(person)));
	}

}
