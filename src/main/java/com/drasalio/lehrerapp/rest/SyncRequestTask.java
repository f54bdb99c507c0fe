/*
 * Replays one request read from the offline queue and, when it succeeds, rewrites the bodies of
 * the requests still pending so they use the ids the server just assigned. Each instance shares
 * state with its RequestQueue: the pending order, the body map, and syncedCount, which indexes
 * ModelRepository's pending objects to find the local entity behind the current request. Failures
 * are only unregistered, so the queue moves on to the next request.
 */
package com.drasalio.lehrerapp.rest;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.ModelRepository;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a queued request again and puts the ids it gets back into the requests still pending.
 */
class SyncRequestTask extends RestTask {

    final RequestQueue queue;

    /**
     * Takes the split header; a third part is trimmed, turning the placeholder space of an empty
     * id back into an empty string. For PUT, lessons/ and a space the id is empty, and with no
     * third part it is null.
     */
    public SyncRequestTask(RequestQueue queue, String[] methodPathId) {
        super(HttpMethod.valueOf(methodPathId[0]), methodPathId[1],
                methodPathId.length > 2 ? methodPathId[2].trim() : null,
                queue.receiver, R.string.error_sync_data);
        this.queue = queue;
    }

    @Override
    protected void onSuccess(String responseString) throws JSONException {
        ModelRepository.updateNewDataTime(responseString);
        // Refreshes the head body's modification stamp after this response has been recorded.
        if (!queue.pending.isEmpty()) {
            queue.applyPostModified();
        }
        // PUT responses supply a replacement id; POST responses are checked for marks first, then
        // for absences.
        if (getMethod() == HttpMethod.PUT) {
            replaceTempId(responseString);
        } else if (getMethod() == HttpMethod.POST) {
            if (JsonKey.MARKS.hasKey(responseString)) {
                applyMarkIds(responseString);
            } else if (JsonKey.ABSENCES.hasKey(responseString)) {
                applyAbsenceIds(responseString);
            }

        }
        // No result is sent per request; the queue reports once, at the end.
        unregister();
    }

    /**
     * Server errors drop the request the same way, with no result sent.
     */
    @Override
    protected void onError(int statusCode, String message) {
        unregister();
    }

    /**
     * Not calling the parent keeps a failed replay from being appended to the queue again, so the
     * request is dropped.
     */
    @Override
    protected void onFailure(String responseString, Exception e) {
        unregister();
    }

    /**
     * Every occurrence of the local entity's effective id in each later body is replaced as plain
     * text by the id in the first result; for temporary id t1 and server id 42, every t1 becomes
     * 42.
     */
    private void replaceTempId(String responseString) throws JSONException {
        String tempId = ((Entity) ModelRepository.getPendingObjects().get(queue.syncedCount)).getEffectiveId();
        String id = JsonKey.ID.readString(ModelRepository.getFirstResult(responseString));
        for (RestTask nextTask : queue.pending) {
            queue.bodies.put(nextTask, queue.bodies.get(nextTask).replace(tempId, id));
        }
    }

    /**
     * Maps mark type id and student id to the new mark id, for example key 4#9 to 77, then updates
     * added or removed marks in later courseitems/ bodies for the same lesson. A matching added
     * mark of type 4 for student 9 gets id 77 and becomes an edit; a removed one only gets the id.
     */
    private void applyMarkIds(String responseString) throws JSONException {
        String lessonId = ((Entity) ModelRepository.getPendingObjects().get(queue.syncedCount)).getId();
        Map<String, String> modifiedMarks = new HashMap<String, String>();
        JSONArray marks = JsonKey.MARKS.readArray(JsonKey.RESULTS.readObjectFromString(responseString));
        for (int i = 0; i < marks.length(); i++) {
            JSONObject modifiedMark = marks.getJSONObject(i);
            if (modifiedMark.has(JsonKey.STUDENT_ID.toString())) {
                modifiedMarks.put(JsonKey.MARK_TYPE_ID.readString(modifiedMark) + "#" + JsonKey.STUDENT_ID.readString(modifiedMark),
                        JsonKey.ID.readString(modifiedMark));
            }
        }
        // Update marks for the same lesson
        for (RestTask nextTask : queue.pending) {
            String nextBody = queue.bodies.get(nextTask);
            // Do not replace modified marks array for an absence, or lessons other than the current one
            if (nextTask.getPath().equals("courseitems/") && JsonKey.MARKS.hasKey(nextBody)) {
                JSONObject latest = new JSONObject(nextBody);
                JSONObject lesson = JsonKey.LESSON.readObject(latest);
                if (!JsonKey.ID.readString(lesson).equals(lessonId)) {
                    continue;
                }
                JSONArray nextMarks = JsonKey.MARKS.readArray(lesson);
                // The label sends a match straight on to the next mark, so each mark takes at most
                // one id.
                next: for (int j = 0; j < nextMarks.length(); j++) {
                    JSONObject modifiedMark = JsonKey.MARK.readObjectAt(nextMarks, j);
                    String mode = JsonKey.MODE.readString(modifiedMark);
                    if (!(mode.equals(JsonKey.ADD.toString()) || mode.equals(JsonKey.REMOVE.toString()))) {
                        // Only added or removed marks need the new ID
                        continue;
                    }
                    for (String key : modifiedMarks.keySet()) {
                        String[] markTypeStudent = key.split(String.valueOf('#'));
                        if (JsonKey.MARK_TYPE_ID.readString(modifiedMark).equals(markTypeStudent[0])
                                && JsonKey.STUDENT_ID.readString(modifiedMark).equals(markTypeStudent[1])) {
                            JsonKey.ID.putValue(modifiedMark, modifiedMarks.get(key));
                            if (mode.equals(JsonKey.ADD.toString())) {
                                JsonKey.MODE.putValue(modifiedMark, JsonKey.EDIT.toString());
                            }
                            nextMarks.put(j, JsonKey.MARK.createJson(modifiedMark));
                            continue next;
                        }
                    }
                }
                JsonKey.MARKS.putValue(lesson, nextMarks);
                JsonKey.LESSON.putValue(latest, lesson);
                queue.bodies.put(nextTask, latest.toString());
            }
        }
    }

    /**
     * Only the first absence in the results is used. In each later courseitems/ body for the same
     * lesson, the first added or removed absence of that student gets its id, and an added one
     * becomes an edit.
     */
    private void applyAbsenceIds(String responseString) throws JSONException {
        String lessonId = ((Entity) ModelRepository.getPendingObjects().get(queue.syncedCount)).getId();
        JSONObject added = JsonKey.ABSENCES.readArray(JsonKey.RESULTS.readObjectFromString(responseString))
                .getJSONObject(0);
        if (added.has(JsonKey.STUDENT_ID.toString())) {
            String studentId = JsonKey.STUDENT_ID.readString(added);
            String id = JsonKey.ID.readString(added);
            for (RestTask nextTask : queue.pending) {
                String nextBody = queue.bodies.get(nextTask);
                // Do not replace modified absences array for a mark, or lessons other than the current one
                if (nextTask.getPath().equals("courseitems/") && JsonKey.ABSENCES.hasKey(nextBody)) {
                    JSONObject latest = new JSONObject(nextBody);
                    JSONObject lesson = JsonKey.LESSON.readObject(latest);
                    if (!JsonKey.ID.readString(lesson).equals(lessonId)) {
                        continue;
                    }
                    JSONArray nextAbsences = JsonKey.ABSENCES.readArray(lesson);
                    for (int i = 0; i < nextAbsences.length(); i++) {
                        JSONObject modifiedAbsence = JsonKey.ABSENCE.readObjectAt(nextAbsences, i);
                        String mode = JsonKey.MODE.readString(modifiedAbsence);
                        if (!(mode.equals(JsonKey.ADD.toString()) || mode.equals(JsonKey.REMOVE.toString()))
                                || !JsonKey.STUDENT_ID.readString(modifiedAbsence).equals(studentId)) {
                            continue;
                        }
                        JsonKey.ID.putValue(modifiedAbsence, id);
                        if (mode.equals(JsonKey.ADD.toString())) {
                            JsonKey.MODE.putValue(modifiedAbsence, JsonKey.EDIT.toString());
                        }
                        nextAbsences.put(i, JsonKey.ABSENCE.createJson(modifiedAbsence));
                        break;
                    }

                    JsonKey.ABSENCES.putValue(lesson, nextAbsences);
                    JsonKey.LESSON.putValue(latest, lesson);
                    queue.bodies.put(nextTask, latest.toString());
                }
            }
        }
    }

}
