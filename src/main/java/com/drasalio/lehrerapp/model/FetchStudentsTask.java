/*
 * GET task that parses students, persists ModelRepository.studentsModified through AppUtils,
 * caches the response under "students/" and calls sendEmptySuccess.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONException;

final class FetchStudentsTask extends FetchTask {

    FetchStudentsTask(String uri, String itemId, ResultReceiver callback) {
        super(uri, itemId, callback);
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        ModelRepository.parseStudents(response);
        // This runs after parseStudents, so the saved value is whatever parsing left in
        // studentsModified.
        AppUtils.saveStudentsModified(ModelRepository.studentsModified);
        ModelRepository.writeCachedJson("students/", response);

        sendEmptySuccess();
    }

}
