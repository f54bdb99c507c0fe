package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.AddTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.AddTask}
 * which handles adding a student to a course.
 */
final class ExamAbsenceAddCallback extends AddTask {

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
    ExamAbsenceAddCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, Lesson course, Student student) {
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
        // Only the course side changes: the student enters the course's student map under its id,
        // and the course is saved. The student's own classroom list is not touched here.
        course.getStudents().put(student.getId(), student);
        ModelRepository.saveCourse(course);
    }
}
