package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.HttpMethod;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.rest.RestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.RestTask}
 * which loads the authorization token.
 */
final class TokenCallback extends RestTask {

    /**
     * Creates a new instance of this class.
     * @param method The method type. Cannot be null or empty.
     * @param url The url to call. Cannot be null or empty.
     * @param itemId The item id after the token and user id in the URL. May be null.
     * @param receiver The receiver to notify. May be null.
     * @param errorRes The string resource of the error message.
     */
    TokenCallback(HttpMethod method, String url, String itemId, ResultReceiver receiver, int errorRes) {
        super(method, url, itemId, receiver, errorRes);
    }

    /**
     * The token sits inside the TOKEN object under TOKEN_VALUE. A body that is not valid JSON
     * makes the JSONObject constructor throw.
     */
    @Override
    protected void onSuccess(final String response) throws JSONException {
        // Process response
        ModelRepository.setAuthToken(JsonKey.TOKEN_VALUE.readString(JsonKey.TOKEN.readObject(new JSONObject(response))));
        // This is reached only after the token has been set, so a parse failure never reports
        // success.
        sendEmptySuccess();
    }
}
