package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.RemoveTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.RemoveTask}
 * which handles deleting a calendar note.
 */
final class ExamRemoveCallback extends RemoveTask {

    /** The calendar note. */
    final CalendarNote note;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param modifiedData Whether the change is sent as a POST (see DataTask).
     * @param receiver The receiver to notify. May be null.
     * @param note The calendar note.
     */
    ExamRemoveCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, CalendarNote note) {
        super(target, url, modifiedData, receiver);
        this.note = note;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The result is discarded. A JSONException still propagates, so the note is not removed
        // locally.
        ModelRepository.getFirstResult(response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // The note leaves the map before saving, so the saved data no longer holds it.
        ModelRepository.calendarNotes.remove(note.getId());
        ModelRepository.saveCalendarNotes();
    }
}
