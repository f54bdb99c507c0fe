/*
 * Base for write requests. On a server reply it parses the response, applies a server id for adds,
 * runs the subclass hook, updates the new-data time, refreshes the screen and reports success.
 * When the change is saved offline, it queues the change instead of applying a reply.
 */
package com.drasalio.lehrerapp.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.ModelRepository;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataTask extends RestTask {

    private boolean modifiedData;
    private HttpMethodType methodType;
    private Entity target;

    public DataTask(Entity target, String uri, HttpMethodType method, boolean modifiedData,
                    ResultReceiver callback, int errorRes) {
        // modifiedData forces POST; otherwise ADD maps to PUT, EDIT to POST and REMOVE to DELETE.
        // The item id is always empty.
        super(modifiedData ? HttpMethod.POST : method.getHttpMethod(), uri, "", callback,
                errorRes);

        this.target = target;
        methodType = method;
        this.modifiedData = modifiedData;
    }

    @Override
    protected void onSuccess(String response) throws JSONException {
        JSONObject json = parseResponse(response);

        // Only plain adds take the server id. If the reply lacks "id", readString yields a
        // generated "_"-prefixed id, and that id is also set.
        if (json != null && methodType == HttpMethodType.ADD && !modifiedData) {
            String id = JsonKey.ID.readString(json);
            if (id != null && !id.isEmpty()) {
                target.setId(id);
            }
        }

        // The subclass hook runs before the new-data update and the refresh, so the refreshed
        // screen reflects its changes.
        onSuccess();

        // This is a plain substring test on the raw body; see JsonKey.hasKey.
        if (JsonKey.NEW_DATA_MODIFIED.hasKey(response)) {
            ModelRepository.updateNewDataTime(response);
        }
        notifyScreen();

        sendEmptySuccess();
    }

    @Override
    protected void onSavedOffline() {
        // The pending change keeps the target, the request body and the method type.
        ModelRepository.queuePendingChange(target, getBody(), methodType);

        // Both hooks run for an offline save, onFailure first and then onSuccess, before the
        // refresh and sendSavedOffline.
        onFailure();
        onSuccess();
        notifyScreen();
        sendSavedOffline();
    }

    private void notifyScreen() {
        // Posting to the main looper makes the refresh run on the main thread, whichever thread
        // finishes the task.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RefreshScreenRunnable(this));
    }

    protected void onFailure() {
        // Do nothing by default
    }

    protected abstract JSONObject parseResponse(String response) throws JSONException;

    protected abstract void onSuccess();

}
