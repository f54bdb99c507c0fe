/*
 * Reconciles the server's students, each with an id and a modification date, against
 * ModelRepository.students. Unless immediateFetch is set, the map is first rebuilt from the cached
 * JSON, and a failure to read or parse it ends in a bundled success. Any local student with Base64
 * image data also leads straight to the bundled success. Otherwise, ids missing on the server are
 * removed, which also clears the term modification stamp. The newest server time is then stored
 * and persisted, and it decides between a bundled success and an empty success that flags the
 * students as loaded.
 */
package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.FetchTask;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

/**
 * Compares the students' modification times reported by the server with the local
 * state. A full reload is requested when students were modified or a local student
 * holds embedded image data; students missing on the server are removed locally.
 *
 */
final class StudentsSyncTask extends FetchTask {

    /**
     * When false, onSuccess rebuilds the students from the cache before comparing.
     */
    final boolean immediateFetch;

    StudentsSyncTask(String requestUri, String itemId, ResultReceiver receiver,
            boolean immediateFetch) {
        super(requestUri, itemId, receiver);
        this.immediateFetch = immediateFetch;
    }

    @Override
    protected void onSuccess(String receivedString) throws JSONException {
        // A JSONException while reading this array propagates out of onSuccess before any state
        // changes.
        JSONArray modifiedArray = JsonKey.STUDENTS.readArrayFromString(receivedString);
        boolean local = true;
        if (!immediateFetch) {
            // Clearing first leaves the map holding only the cached students.
            ModelRepository.students.clear();
            try {
                ModelRepository.parseStudents(ModelRepository.readCachedJson("students/"));
                ModelRepository.studentsLoaded = false;
            }
            catch (JSONException earlier) {
                // better go for update anyway
                AppLogger.logWarnException(earlier);
                // A cache failure skips the scan and the comparison, so nothing is removed and the
                // stored time stays as it was.
                sendSuccess(ModelRepository.createServerBundle());
                return;
            }
            catch (IOException earlier) {
                // better go for update anyway
                AppLogger.logWarnException(earlier);
                sendSuccess(ModelRepository.createServerBundle());
                return;
            }
        }
        // One student with embedded data is enough to skip the comparison; the break stops the
        // scan at the first match.
        for (Student localStudent : ModelRepository.students.values()) {
            if (localStudent.hasEmbeddedImage()) {
                local = false;
                break;
            }
        }

        if (local) {
            // Starting at 1 means an empty server list gives 1. Example: dates of 1000 and 2500 ms
            // give 2500.
            long maxModified = 1;
            // A copy of the keys: ids found on the server are struck out, and the rest are deleted
            // from the map.
            Set<String> deletedStudents = new HashSet<>(ModelRepository.students.keySet());
            for (int k = 0; k < modifiedArray.length(); k++) {
                JSONObject modifiedStudent = JsonKey.STUDENT.readObjectAt(modifiedArray, k);
                deletedStudents.remove(JsonKey.ID.readString(modifiedStudent));
                long studentModified = JsonKey.MODIFIED.readDate(modifiedStudent).getTimeInMillis();
                if (studentModified > maxModified) {
                    maxModified = studentModified;
                }
            }
            if (!deletedStudents.isEmpty()) {
                // Runs only when at least one student is about to be removed.
                AppUtils.clearTermModified();
            }
            for (String deleted : deletedStudents) {
                ModelRepository.students.remove(deleted);
            }
            // Compared before the overwrite. Example: stored 2000 and max 2500 is a change. A
            // lower max still replaces the stored value.
            boolean changed = maxModified > ModelRepository.studentsModified;
            ModelRepository.studentsModified = maxModified;
            AppUtils.saveStudentsModified(ModelRepository.studentsModified);
            if (changed) {
                sendSuccess(ModelRepository.createServerBundle());
            }
            else {
                // Only the unchanged case marks the students as loaded.
                ModelRepository.studentsLoaded = true;
                sendEmptySuccess();
            }
        }
        else {
            sendSuccess(ModelRepository.createServerBundle());
        }
    }

}
