package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.AddTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.AddTask}
 * which handles creating a new calendar note.
 */
final class ExamAddCallback extends AddTask {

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
    ExamAddCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, CalendarNote note) {
        super(target, url, modifiedData, receiver);
        this.note = note;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The response updates the stored modified time of the calendar notes. The returned object
        // goes to AddTask.
        return ModelRepository.parseCalendarNotesModified(response);
    }

    @Override
    protected void onSuccess() {
        // The note is stored under its id, replacing any entry with that id, and then all calendar
        // notes are saved.
        ModelRepository.calendarNotes.put(note.getId(), note);
        ModelRepository.saveCalendarNotes();
    }
}
