/*
 * Sends the removal of an absence; after a response that lists at least one absence, it removes
 * the absence from its lesson and saves the updated lesson through ModelRepository.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.rest.RemoveTask;

final class AbsenceRemoveTask extends RemoveTask {

    final Absence absence;

    AbsenceRemoveTask(Entity entity, String url, boolean modifiedData, ResultReceiver callback, Absence absence) {
        super(entity, url, modifiedData, callback);
        this.absence = absence;
    }

    @Override
    protected JSONObject parseResponse(String result) throws JSONException {
        JSONArray object = JsonKey.ABSENCES.readArray(JsonKey.RESULTS.readObjectFromString(result));
        // Nothing is read from the entry; getJSONObject(0) throws JSONException when the array is
        // empty or its first item is not an object.
        object.getJSONObject(0);

        return null;
    }

    @Override
    protected void onSuccess() {
        absence.getLesson().removeAbsence(absence);
        ModelRepository.addLesson(absence.getLesson());
    }
}
