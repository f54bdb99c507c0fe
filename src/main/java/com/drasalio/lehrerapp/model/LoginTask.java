/*
 * Login request that, on success, reads the user id and token from the response's "Token" object
 * and stores them, together with the entered credentials, in ModelRepository.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.HttpMethod;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.rest.RestTask;
import com.drasalio.lehrerapp.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginTask extends RestTask {

    final String username;
    final String password;

    LoginTask(HttpMethod method, String uri, String itemId, ResultReceiver callback, int errorRes,
              String username, String password) {
        super(method, uri, itemId, callback, errorRes);

        this.username = username;
        this.password = password;
    }

    @Override
    protected void onSuccess(String response) {
        try {
            // Expects {"Token":{"user_id":<int>,"token_string":"..."}}; a missing key or an
            // invalid body throws JSONException.
            JSONObject json = JsonKey.TOKEN.readObject(new JSONObject(response));
            // The setters run in this order, so a failure at token_string leaves the user id
            // already stored.
            ModelRepository.setUserId(JsonKey.USER_ID.readInt(json));
            ModelRepository.setAuthToken(JsonKey.TOKEN_VALUE.readString(json));
            ModelRepository.setUsername(username);
            ModelRepository.setPassword(password);

            sendEmptySuccess();

        } catch (JSONException e) {
            // A malformed response produces the wrong-login toast instead of sendEmptySuccess.
            AppLogger.logException(e);
            sendToast(R.string.error_message_wrong_login);
        }
    }

}
