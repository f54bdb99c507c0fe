/*
 * GET task for the course list that sets ModelRepository.coursesLoaded on success, error and
 * failure alike, so the flag turns true once the request ends by any of these paths.
 * parentCallback is not used here; it is passed into parseCourses.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;

import org.json.JSONException;

final class FetchCoursesTask extends FetchTask {

    final ResultReceiver parentCallback;

    FetchCoursesTask(String uri, String itemId, ResultReceiver callback,
                     ResultReceiver parentCallback) {
        super(uri, itemId, callback);

        this.parentCallback = parentCallback;
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        // When parseCourses returns false, nothing is cached and sendEmptySuccess is not called
        // from this task.
        if (ModelRepository.parseCourses(response, parentCallback)) {
            ModelRepository.writeCachedJson("courses/", response);
            ModelRepository.coursesLoaded = true;

            sendEmptySuccess();

        } else {
            ModelRepository.coursesLoaded = true;
        }
    }

    @Override
    protected void onError(int code, String message) {
        // The flag is set before delegating, so it is already true when the error is reported.
        ModelRepository.coursesLoaded = true;

        super.onError(code, message);
    }

    @Override
    protected void onFailure(String response, Exception exception) {
        ModelRepository.coursesLoaded = true;

        super.onFailure(response, exception);
    }

}
