/*
 * Top schedule screen listing courses grouped by the current sort key. The adapter is built in
 * initViews and regrouped from the repository in loadData. The sort bar's SortClickListener cycles
 * the key, and a course tap opens that course.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Lesson;

public final class ScheduleScreen extends Screen implements CourseSelectListener {

    TextView sortLabel;
    CourseListAdapter courseAdapter;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.SCHEDULE;
    }

    @Override
    protected void initViews(View view) {
        courseAdapter = new CourseListAdapter(getActivity(), this);
        sortLabel = (TextView) view.findViewById(R.id.TvScheduleSort);
        // The label reflects the sort mode chosen by the adapter's constructor, which has already
        // toggled once.
        sortLabel.setText(courseAdapter.getSortLabel());
        ((ListView) view.findViewById(R.id.LvSchedule)).setAdapter(courseAdapter);
        view.findViewById(R.id.LlScheduleSort).setOnClickListener(
                new SortClickListener(this));

    }

    @Override
    public void loadData() {
        // Groups are rebuilt from the repository on every data load.
        courseAdapter.regroupCourses();
    }

    @Override
    public void onCourseSelected(Lesson course) {
        pushScreen(ContentFragment.SCHEDULE_COURSE.createScreen().withData(course));
    }
}
