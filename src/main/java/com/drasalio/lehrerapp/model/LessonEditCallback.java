package com.drasalio.lehrerapp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.EditTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.EditTask}
 * which handles updating a student.
 */
final class LessonEditCallback extends EditTask {

    /** The student. */
    final Student student;

    /** The application context. */
    final Context context;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param receiver The receiver to notify. May be null.
     * @param student The student.
     * @param context The application context. Cannot be null.
     */
    LessonEditCallback(Entity target, String url, ResultReceiver receiver, Student student, Context context) {
        super(target, url, receiver);
        this.student    = student;
        this.context    = context;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        ModelRepository.updateStudentFromResult(student, response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // Image caching is posted to the main looper, so it runs later on the main thread while
        // this method continues.
        new Handler(Looper.getMainLooper()).post(new MainThreadRunnable(this));
        // put replaces the old student object. Each classroom then gets the student added again
        // and its average stored. Only the students are saved here, not the courses.
        ModelRepository.students.put(student.getId(), student);
        for(Lesson course : student.getClassrooms()) {
            course.addStudent(student);
            course.storeAverage(student);
        }
        ModelRepository.saveStudents();
    }
}
