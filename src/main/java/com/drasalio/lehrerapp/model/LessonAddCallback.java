package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.AddTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.AddTask}
 * which handles creating a new student.
 */
final class LessonAddCallback extends AddTask {

    /** The student. */
    final Student student;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param modifiedData Whether the change is sent as a POST (see DataTask).
     * @param receiver The receiver to notify. May be null.
     * @param student The student.
     */
    LessonAddCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, Student student) {
        super(target, url, modifiedData, receiver);
        this.student = student;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The student is passed along with the response. The returned object goes back to AddTask.
        return ModelRepository.updateStudentFromResult(student, response);
    }

    @Override
    protected void onSuccess() {
        // The student is stored under the id it holds once parsing is done, then all students are
        // saved.
        ModelRepository.students.put(student.getId(), student);
        ModelRepository.saveStudents();
    }
}
