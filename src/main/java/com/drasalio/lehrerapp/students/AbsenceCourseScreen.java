package com.drasalio.lehrerapp.students;

import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_ABSENCES;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_COURSE_ABSENCES;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;

/**
 * Shows a list of courses for the user to choose from when selecting absences.
 */
public final class AbsenceCourseScreen extends CourseChoiceScreen {

    /**
     * Identifies this screen as the course choice before the absences screen.
     */
    @Override
    public ContentFragment getScreenId() {
        return STUDENTS_COURSE_ABSENCES;
    }

    @Override
    protected int getTitleRes() {
        // Title asking to pick a course for absences.
        return R.string.title_absences_choose_course;
    }

    @Override
    protected ContentFragment getTargetScreenId() {
        // The chosen course opens the absences screen.
        return STUDENTS_ABSENCES;
    }

}
