package com.drasalio.lehrerapp.rest;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;

/**
 * GET request. The authentication string goes in the slot where RestTask takes a body.
 */
public class FetchTask extends RestTask {

    public FetchTask(String uri, String authentication, ResultReceiver callback) {
        super(HttpMethod.GET, uri, authentication, callback, R.string.error_fetch_data);
    }

}
