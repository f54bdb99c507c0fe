/*
 * Shows a course's room and weekly times, one row per weekday with at least one time slot, plus
 * links that push the lessons, attendance or mark overview screens for the course. The hours array
 * is read by index as consecutive weekdays starting on Monday.
 */
package com.drasalio.lehrerapp.courses;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.TimeSlot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CourseDetailsScreen extends CourseBaseScreen implements
		View.OnClickListener {

	/**
	 * Formats full weekday names in the default locale as read when the class is initialised.
	 */
	private static final DateFormat weekdayFormat = new SimpleDateFormat(
			"EEEE", Locale.getDefault());

	private LinearLayout timesLayout;
	private TextView roomView;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.SCHEDULE_COURSE;
	}

	/**
	 * Empty and final, so unlike the base class no course is handed to the parent on navigating
	 * up.
	 */
	@Override
	protected final void onBeforeNavigateUp(Screen parentScreen) {
	}

	@Override
	protected void initContent(View rootView) {
		roomView = (TextView) rootView.findViewById(R.id.TvCourseRoom);
		timesLayout = (LinearLayout) rootView.findViewById(R.id.LlCourseTimes);

		rootView.findViewById(R.id.TvCourseLessons).setOnClickListener(this);
		rootView.findViewById(R.id.TvCourseAttendance).setOnClickListener(this);
		rootView.findViewById(R.id.TvCourseMarks).setOnClickListener(this);
	}

	@Override
	protected void bindData() {
		roomView.setText(getCourse().getRoom());

		final Calendar date = Calendar.getInstance();
		// Index 0 of the hours array maps to Monday; the calendar moves forward one day per index.
		date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		// Cleared first so repeated binding does not stack rows.
		timesLayout.removeAllViews();

		for (int i = 0; i < getCourse().getHours().length; i++) {
			final TimeSlot[] hours = getCourse().getHours()[i];

			if (hours != null && hours.length > 0) {
				String timeText = "";

				// Joins the tags of non-null slots with commas: slots tagged A, null and B give
				// "A, B".
				for (TimeSlot slot : hours) {
					if (slot != null) {
						timeText += (timeText.length() > 0 ? ", " : "")
								+ slot.getTag();
					}
				}

				final RelativeLayout timeLayout = (RelativeLayout) LayoutInflater
						.from(getActivity()).inflate(R.layout.item_course_time,
								timesLayout, false);

				((TextView) timeLayout.findViewById(R.id.TvCourseWeekday))
						.setText(weekdayFormat.format(date.getTime()));
				((TextView) timeLayout.findViewById(R.id.TvCourseHours))
						.setText(timeText);

				timesLayout.addView(timeLayout);
			}

			// Advanced even for skipped days so later indexes stay aligned: with times only at
			// indexes 0 and 2 the rows read Monday and Wednesday.
			date.add(Calendar.DAY_OF_WEEK, 1);
		}

		// The first row's divider is hidden so dividers only separate rows.
		if (timesLayout.getChildCount() > 0) {
			timesLayout.getChildAt(0).findViewById(R.id.VCourseDivider)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		final Lesson data = getCourse();

		// Nothing opens while the course is not loaded.
		if (data != null) {
			switch (v.getId()) {
			case R.id.TvCourseLessons:
				pushScreen(ContentFragment.SCHEDULE_LESSONS.createScreen().withData(data));
				break;

			case R.id.TvCourseAttendance:
				pushScreen(ContentFragment.SCHEDULE_ATTENDANCE.createScreen().withData(data));
				break;

			case R.id.TvCourseMarks:
				pushScreen(ContentFragment.SCHEDULE_MARK_OVERVIEW.createScreen().withData(data));
				break;
			}
		}
	}

}
