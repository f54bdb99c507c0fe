/*
 * GET task that fills ModelRepository.terms from the response and then calls sendEmptySuccess; it
 * writes no cached JSON.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;
import com.drasalio.lehrerapp.rest.JsonKey;

import org.json.JSONArray;
import org.json.JSONException;

final class FetchTermsTask extends FetchTask {

    FetchTermsTask(String uri, String itemId, ResultReceiver callback) {
        super(uri, itemId, callback);
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        // Expects {"Terms":[{"Term":{...}}, ...]}; each array element is unwrapped by its "Term"
        // key.
        JSONArray json = JsonKey.TERMS.readArrayFromString(response);
        for (int i = 0; i < json.length(); i++) {
            ContentItem item = ContentItem.fromJson(JsonKey.TERM.readObjectAt(json, i));
            // Terms are keyed by id, so a repeated id keeps the last entry; an empty array adds
            // nothing but still succeeds.
            ModelRepository.terms.put(item.getId(), item);
        }

        sendEmptySuccess();
    }

}
