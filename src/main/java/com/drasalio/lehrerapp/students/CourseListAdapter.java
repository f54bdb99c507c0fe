/*
 * Fills the course choice list from the owning screen's student and draws each course as a single
 * name row. reloadCourses reads the owner's student field directly, so it must run only after a
 * student has been loaded.
 */
package com.drasalio.lehrerapp.students;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.util.ItemListAdapter;

class CourseListAdapter extends ItemListAdapter {

    final CourseChoiceScreen owner;

    public CourseListAdapter(CourseChoiceScreen owner, Context context) {
        super(context, R.layout.item_course_data);
        this.owner = owner;
    }

    final void reloadCourses() {
        // Replaces all rows with the student's classrooms.
        setItems(owner.student.getClassrooms());
    }

    @Override
    protected void bindView(View view, int position, Object item) {
        bindCourse(view, position, (Lesson) item);
    }

    protected void bindCourse(View view, int position, Lesson lesson) {
        ((TextView) view.findViewById(R.id.TvCourseName)).setText(lesson.getTag());
        // Row backgrounds alternate: even positions (0, 2, 4) use the themed selector and odd
        // positions use the alternate selector.
        view.setBackgroundResource(
                position % 2 == 0 ? R.drawable.apptheme_list_selector_holo_light
                        : R.drawable.list_selector_alt);
    }

}
