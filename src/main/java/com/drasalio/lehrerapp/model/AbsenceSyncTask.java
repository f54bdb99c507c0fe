/*
 * Syncs a lesson's absences with the server and prunes entries whose isLate() is true. Entries
 * echoed in the response are pruned while it is parsed, and on failure every such entry in the
 * lesson is pruned. On success the lesson is saved through ModelRepository.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.EditTask;
import com.drasalio.lehrerapp.rest.JsonKey;

final class AbsenceSyncTask extends EditTask {

    final Lesson2 lesson;

    AbsenceSyncTask(Entity entity, String url, ResultReceiver callback, Lesson2 lesson) {
        super(entity, url, callback);
        this.lesson = lesson;
    }

    @Override
    protected JSONObject parseResponse(String result) throws JSONException {
        JSONArray absences = JsonKey.ABSENCES.readArray(JsonKey.RESULTS.readObjectFromString(result));
        for (int i = 0; i < absences.length(); i++) {
            JSONObject json = absences.getJSONObject(i);
            // Maps the server ID back to the key used in the lesson's absence map, and
            // removeIfDone then looks up that key.
            String key = ModelRepository.findKeyByValue(JsonKey.ID.readString(json), lesson.getAbsences());
            removeIfDone(key);
        }
        return null;
    }

    /**
     * Drops the absence under this key only when isLate() is true; all other absences stay in the
     * map.
     */
    protected void removeIfDone(String key) {
        if (lesson.getAbsences().get(key).isLate()) {
            lesson.getAbsences().remove(key);
        }
    }

    @Override
    protected void onFailure() {
        // Iterates over a copy of the keys so that removeIfDone can delete entries during the
        // loop.
        for (String key : new HashSet<>(lesson.getAbsences().keySet())) {
            removeIfDone(key);
        }
    }

    @Override
    protected void onSuccess() {
        ModelRepository.addLesson(lesson);
    }
}
