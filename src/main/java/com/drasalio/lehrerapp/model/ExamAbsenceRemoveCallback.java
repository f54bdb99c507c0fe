package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.RemoveTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.RemoveTask}
 * which handles removing a student from a course.
 */
final class ExamAbsenceRemoveCallback extends RemoveTask {

    /** The course. */
    final Lesson course;

    /** The student. */
    final Student student;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param modifiedData Whether the change is sent as a POST (see DataTask).
     * @param receiver The receiver to notify. May be null.
     * @param course The course.
     * @param student The student.
     */
    ExamAbsenceRemoveCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, Lesson course, Student student) {
        super(target, url, modifiedData, receiver);
        this.course     = course;
        this.student    = student;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        ModelRepository.getFirstResult(response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // Only the course's student map loses the entry and the course is saved. Marks and
        // absences of the student in this course are left untouched.
        course.getStudents().remove(student.getId());
        ModelRepository.saveCourse(course);
    }
}
