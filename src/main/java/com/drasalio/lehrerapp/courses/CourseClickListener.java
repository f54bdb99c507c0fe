/*
 * Click handler for one course row. It passes its bound course to the course-selection listener of
 * the owning adapter.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;

import com.drasalio.lehrerapp.model.Lesson;

class CourseClickListener implements View.OnClickListener {
    final CourseListAdapter owner;
    final Lesson course;

    CourseClickListener(CourseListAdapter owner, Lesson course) {
        this.owner = owner;
        this.course = course;
    }

    @Override
    public void onClick(View view) {
        // The listener is read from the adapter at click time, not stored when the row is bound.
        owner.courseSelectListener.onCourseSelected(course);
    }
}
