/*
 * GET task that parses term vacations with parseHolidays, caches the raw response under
 * "termvacations/", then calls sendEmptySuccess; a parse exception skips caching and success.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;

import org.json.JSONException;

final class FetchTermVacationsTask extends FetchTask {

    FetchTermVacationsTask(String uri, String itemId, ResultReceiver callback) {
        super(uri, itemId, callback);
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        ModelRepository.parseHolidays(response);
        ModelRepository.writeCachedJson("termvacations/", response);

        sendEmptySuccess();
    }

}
