/*
 * Sends an edit for an existing absence; after a response that lists at least one absence, it adds
 * the absence to its lesson and saves the lesson through ModelRepository.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.EditTask;
import com.drasalio.lehrerapp.rest.JsonKey;

final class AbsenceRegisterTask extends EditTask {

    final Absence absence;

    AbsenceRegisterTask(Entity entity, String url, ResultReceiver callback, Absence absence) {
        super(entity, url, callback);
        this.absence = absence;
    }

    @Override
    protected JSONObject parseResponse(String result) throws JSONException {
        JSONArray object = JsonKey.ABSENCES.readArray(JsonKey.RESULTS.readObjectFromString(result));
        // The value is discarded; reading index 0 only makes an empty absences array throw
        // JSONException.
        object.getJSONObject(0);

        return null;
    }

    @Override
    protected void onSuccess() {
        absence.getLesson().addAbsence(absence);
        ModelRepository.addLesson(absence.getLesson());
    }
}
