package com.drasalio.lehrerapp.rest;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;

/**
 * GET request. Its item id goes into the URL after the token and user id, as RestTask builds it.
 */
public class FetchTask extends RestTask {

    public FetchTask(String uri, String itemId, ResultReceiver callback) {
        super(HttpMethod.GET, uri, itemId, callback, R.string.error_fetch_data);
    }

}
