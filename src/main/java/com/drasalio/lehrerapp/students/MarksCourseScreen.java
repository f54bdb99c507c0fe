package com.drasalio.lehrerapp.students;

import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_COURSE_MARKS;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_MARKS;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;

/**
 * Shows a list of courses for the user to choose from when selecting marks.
 */
public final class MarksCourseScreen extends CourseChoiceScreen {

    @Override
    public ContentFragment getScreenId() {
        // Identifies this screen as the course choice before the marks screen.
        return STUDENTS_COURSE_MARKS;
    }

    @Override
    protected int getTitleRes() {
        // Title asking to pick a course for marks.
        return R.string.title_marks_choose_course;
    }

    @Override
    protected ContentFragment getTargetScreenId() {
        // The chosen course opens the marks screen.
        return STUDENTS_MARKS;
    }

}
