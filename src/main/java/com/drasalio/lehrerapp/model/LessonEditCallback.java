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
    final Student lesson;

    /** The application context. */
    final Context context;

    /**
     * Creates a new instance of this class.
     * @param callback The calling entity. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param receiver The receiver to notify. May be null.
     * @param lesson The student.
     * @param context The application context. Cannot be null.
     */
    LessonEditCallback(Entity callback, String url, ResultReceiver receiver, Student lesson, Context context) {
        super(callback, url, receiver);
        this.lesson     = lesson;
        this.context    = context;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        ModelRepository.updateStudentFromResult(lesson, response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // Image caching is posted to the main looper, so it runs later on the main thread while
        // this method continues.
        new Handler(Looper.getMainLooper()).post(new MainThreadRunnable(this));
        // put replaces the old student object. Each classroom then gets the student added again
        // and its average stored. Only the students are saved here, not the courses.
        ModelRepository.students.put(lesson.getId(), lesson);
        for(Lesson course : lesson.getClassrooms()) {
            course.addStudent(lesson);
            course.storeAverage(lesson);
        }
        ModelRepository.saveStudents();
    }
}
