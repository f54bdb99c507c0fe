/*
 * Shows one student's marks in one course below a header with the portrait, name, course and total
 * average. loadData resolves the student and the course from the screen data, fills the header and
 * gives the list a StudentMarksAdapter, which loads its rows in the background. Tapping a single
 * mark, or using the add action, opens the mark screen, and up navigation carries the student
 * back. The header is added as a list row, so each list position is one ahead of the matching
 * adapter position.
 */
package com.drasalio.lehrerapp.students;

import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_DETAILS;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_MARK;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_MARKS;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Mark;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;

public class StudentMarksScreen2 extends Screen implements AdapterView.OnItemClickListener {

    private StudentMarksAdapter adapter;
    private Student student;
    private Lesson course;
    private LinearLayout headerView;
    private ImageView portrait;
    private ListView marksList;

    @Override
    public ContentFragment getScreenId() {
        return STUDENTS_MARKS;
    }

    /**
     * When only one course exists, the details screen is set as parent.
     */
    @Override
    protected final ContentFragment getParentItem() {
        // StudentDetailsScreen opens this screen directly when the student has exactly one course,
        // without a choice screen, so in that case up leads back to the details; otherwise the
        // superclass decides.
        return student != null && student.getClassrooms().size() == 1 ? STUDENTS_DETAILS : super.getParentItem();
    }

    @Override
    protected final void onBeforeNavigateUp(Screen targetScreen) {
        // Passes the student up so that the parent screen shows the same one.
        if (student != null) {
            targetScreen.withData(student);
        }
    }

    @Override
    protected final void initViews(View view) {
        marksList = (ListView) view.findViewById(R.id.LvMarks);
        marksList.setOnItemClickListener(this);
        headerView = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.portrait_marks, marksList, false);
        portrait = (ImageView) headerView.findViewById(R.id.IvPortrait);
        // The header is not selectable, and it shifts every mark row down by one position.
        marksList.addHeaderView(headerView, null, false);
    }

    @Override
    public void loadData() {
        student = loadStudent();
        // The course comes from the second data item, and the student comes from loadStudent.
        course = ModelRepository.getCourse(getData2());
        // Both must resolve; if either is missing, the screen leaves once it is resumed.
        if (student != null && course != null) {

            student.loadImageOrPlaceholder(getActivity(), portrait);

            ((TextView) headerView.findViewById(R.id.TvName)).setText(student.getTag());
            ((TextView) headerView.findViewById(R.id.TvCourseName)).setText(course.getTag());
            ((TextView) headerView.findViewById(R.id.TvTotalAverage)).setText(
                    AppUtils.formatDecimal(course.getAverage(student)));

            // Each load builds a new adapter, which also starts a new mark load.
            adapter = new StudentMarksAdapter(getActivity(), student, course);
            marksList.setAdapter(adapter);
        } else {
            goBackWhenResumed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the portrait for the new configuration, once a student has loaded.
        if (student != null) {
            student.loadImageOrPlaceholder(getActivity(), portrait);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_mark:
                if (course != null && student != null) {
                    // The mark screen receives the course and the student, with no mark type.
                    pushScreen(STUDENTS_MARK.createScreen().withData(course, student));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 is the header, so list position 1 is adapter item 0.
        Mark selected = (Mark) adapter.getItem(position - 1);
        // Heading rows are ignored; a single mark opens the mark screen with its lesson, its
        // student and the parent of its mark type.
        if (!selected.isHeading()) {
            pushScreen(STUDENTS_MARK.createScreen()
                    .withData(selected.getLesson(), selected.getStudent(), selected.getMarkType().getParent()));
        }
    }

}
