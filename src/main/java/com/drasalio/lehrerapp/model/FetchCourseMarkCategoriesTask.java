/*
 * GET task that parses a course's mark categories into its parent Lesson, caches the raw JSON per
 * course, then calls sendEmptySuccess.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;

import org.json.JSONException;

final class FetchCourseMarkCategoriesTask extends FetchTask {

    final Lesson parent;

    FetchCourseMarkCategoriesTask(String uri, String itemId, ResultReceiver callback,
                                  Lesson parent) {
        super(uri, itemId, callback);

        this.parent = parent;
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        ModelRepository.parseCourseMarkTypes(parent, response);
        // Keyed by parent id, e.g. "markcategories/42", separate from the plain "markcategories/"
        // entry that FetchMarkCategoriesTask writes.
        ModelRepository.writeCachedJson("markcategories/" + parent.getId(),
                response);

        sendEmptySuccess();
    }

}
