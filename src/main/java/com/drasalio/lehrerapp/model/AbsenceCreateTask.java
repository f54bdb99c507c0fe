/*
 * Posts a new absence, copies the server-assigned ID from the response onto the local Absence,
 * then adds it to its lesson and saves that lesson through ModelRepository.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.AddTask;
import com.drasalio.lehrerapp.rest.JsonKey;

final class AbsenceCreateTask extends AddTask {

    final Absence absence;

    AbsenceCreateTask(Entity entity, String url, boolean modifiedData, ResultReceiver callback, Absence absence) {
        super(entity, url, modifiedData, callback);
        this.absence = absence;
    }

    @Override
    protected JSONObject parseResponse(String result) throws JSONException {
        // Takes the ID from the first absence in results; an empty absences array throws
        // JSONException before any ID is set.
        absence.setId(JsonKey.ID.readString(JsonKey.ABSENCES.readArray(JsonKey.RESULTS.readObjectFromString(result)).getJSONObject(0)));
        return null;
    }

    @Override
    protected void onSuccess() {
        absence.getLesson().addAbsence(absence);
        ModelRepository.addLesson(absence.getLesson());
    }
}
