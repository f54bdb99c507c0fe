/*
 * Lets the user pick one of a student's courses and then opens a follow-up screen for that course;
 * subclasses supply only the title and the screen to open. initViews wires up the list and the
 * adapter. loadData then fetches the student and has the adapter read its courses. A tap pushes
 * the target screen with both the student and the course. The student is shared with
 * CourseListAdapter through a package-visible field, so the adapter may reload only after loadData
 * has set it.
 */
package com.drasalio.lehrerapp.students;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.Student;

/**
 * Shows a list of the student's courses for the user to choose from.
 */
public abstract class CourseChoiceScreen extends Screen implements AdapterView.OnItemClickListener {

    private CourseListAdapter courseAdapter;
    /**
     * Set by loadData and read by CourseListAdapter.reloadCourses; it stays null when no student
     * could be loaded.
     */
    Student student;

    /**
     * Hands the student to the parent screen so that it reopens for the same student; when none is
     * loaded, the target gets no data.
     */
    @Override
    protected final void onBeforeNavigateUp(Screen targetScreen) {
        if (student != null) {
            targetScreen.withData(student);
        }
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.TvCourseChoiceTitle)).setText(getTitleRes());
        ListView coursesList = (ListView) view.findViewById(R.id.LvCourses);
        coursesList.setOnItemClickListener(this);
        courseAdapter = new CourseListAdapter(this, getActivity());
        coursesList.setAdapter(courseAdapter);
    }

    @Override
    public void loadData() {
        student = loadStudent();
        // A missing student leaves nothing to list, so the screen leaves once it is resumed
        // instead of reloading the adapter with a null student.
        if (student == null) {
            goBackWhenResumed();
        } else {
            courseAdapter.reloadCourses();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter position maps straight to a course because this list has no header rows; the
        // target receives the student as its first data item and the course as its second.
        pushScreen(getTargetScreenId().createScreen().withData(student,
                (Entity) courseAdapter.getItem(position)));
    }

    /**
     * @return Resource id of title label
     */
    protected abstract int getTitleRes();

    /**
     * @return Screen id of the screen opened for the chosen course
     */
    protected abstract ContentFragment getTargetScreenId();

}
