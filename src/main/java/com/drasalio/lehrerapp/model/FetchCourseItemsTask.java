/*
 * GET task that parses one course's items into its parent Lesson, caches the raw JSON per course,
 * then calls sendEmptySuccess.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;

import org.json.JSONException;

final class FetchCourseItemsTask extends FetchTask {

    /**
     * Lesson that receives the parsed items; it must be non-null, since onSuccess reads its id.
     */
    final Lesson parent;

    FetchCourseItemsTask(String uri, String itemId, ResultReceiver callback,
                         Lesson parent) {
        super(uri, itemId, callback);

        this.parent = parent;
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        ModelRepository.parseCourseItems(parent, response);
        // The key includes the parent id, e.g. "courseitems/42", so each course has its own cache
        // entry.
        ModelRepository.writeCachedJson("courseitems/" + parent.getId(), response);

        sendEmptySuccess();
    }

}
