package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.EditTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.EditTask}
 * which handles updating a calendar note.
 */
final class ExamEditCallback extends EditTask {

    /** The calendar note. */
    final CalendarNote note;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param receiver The receiver to notify. May be null.
     * @param note The calendar note.
     */
    ExamEditCallback(Entity target, String url, ResultReceiver receiver, CalendarNote note) {
        super(target, url, receiver);
        this.note = note;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The returned object is discarded and null is returned. A JSONException still propagates
        // and prevents onSuccess.
        ModelRepository.parseCalendarNotesModified(response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // put replaces the earlier note with this id before all notes are saved.
        ModelRepository.calendarNotes.put(note.getId(), note);
        ModelRepository.saveCalendarNotes();
    }
}
