/*
 * Callback that receives the course a user tapped in the course list.
 */
package com.drasalio.lehrerapp.courses;

import com.drasalio.lehrerapp.model.Lesson;

public interface CourseSelectListener {

    void onCourseSelected(Lesson course);
}
