package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.EditTask;
import com.drasalio.lehrerapp.rest.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.EditTask}
 * which handles updating a lesson.
 */
final class LessonResultCallback extends EditTask {

    /** The lesson. */
    final Lesson2 lesson;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param receiver The receiver to notify. May be null.
     * @param lesson The lesson.
     */
    LessonResultCallback(Entity target, String url, ResultReceiver receiver, Lesson2 lesson) {
        super(target, url, receiver);
        this.lesson = lesson;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The LESSON object is read and discarded. A JSONException from reading RESULTS or LESSON
        // still propagates and skips onSuccess.
        JsonKey.LESSON.readObject(JsonKey.RESULTS.readObjectFromString(response));
        return null;
    }

    @Override
    protected void onSuccess() {
        // The local lesson object is added, not data taken from the response.
        ModelRepository.addLesson(lesson);
    }
}
