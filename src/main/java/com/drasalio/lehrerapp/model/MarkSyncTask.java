/*
 * Syncs a lesson's marks. Mark IDs from the response are written back onto the matching local
 * marks, and marks with an empty value are removed, either as they are confirmed or, on failure,
 * across the whole lesson. Success saves the lesson and recomputes its course averages.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.EditTask;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppLogger;

final class MarkSyncTask extends EditTask {

    final Lesson2 lesson;

    MarkSyncTask(Entity entity, String url, ResultReceiver callback, Lesson2 lesson) {
        super(entity, url, callback);
        this.lesson = lesson;
    }

    @Override
    protected JSONObject parseResponse(String result) throws JSONException {
        JSONArray marks;
        try {
            // An empty results array means there is nothing to apply. If results is not an array,
            // the exception is only logged and parsing goes on, reading results as an object that
            // holds marks.
            if (JsonKey.RESULTS.readArrayFromString(result).length() == 0) {
                return null;
            }
        } catch (JSONException e) {
            AppLogger.logInfoException(e);
        }
        marks = JsonKey.MARKS.readArray(JsonKey.RESULTS.readObjectFromString(result));
        for (int i = 0; i < marks.length(); i++) {
            JSONObject json = marks.getJSONObject(i);
            String key;
            // Entries with a student ID are keyed "markTypeId#studentId", others are looked up by their ID
            if (json.has(JsonKey.STUDENT_ID.toString())) {
                // For example, mark type 3 and student 17 give the key "3#17".
                key = JsonKey.MARK_TYPE_ID.readString(json) + "#" + JsonKey.STUDENT_ID.readString(json);
            } else {
                key = ModelRepository.findKeyByValue(JsonKey.ID.readString(json), lesson.getMarks());
            }
            // The local mark takes the server ID before removeIfDone may drop it.
            lesson.getMarks().get(key).setId(JsonKey.ID.readString(json));
            removeIfDone(key);
        }
        return null;
    }

    protected void removeIfDone(String key) {
        if (lesson.getMarks().get(key).isEmptyValue()) {
            lesson.getMarks().remove(key);
        }
    }

    @Override
    protected void onFailure() {
        for (String key : new HashSet<>(lesson.getMarks().keySet())) {
            removeIfDone(key);
        }
    }

    @Override
    protected void onSuccess() {
        ModelRepository.addLesson(lesson);
        // Averages are recomputed after the synced lesson has been stored.
        lesson.getCourse().computeAverages();
    }
}
