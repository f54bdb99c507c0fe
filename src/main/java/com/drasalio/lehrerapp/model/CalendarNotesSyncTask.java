/*
 * Reconciles the server's list of calendar notes, each with an id and a modification date, against
 * the notes held in ModelRepository. Unless immediateFetch is set, the notes are first rebuilt
 * from the cached JSON, and a failure to read or parse that cache ends in a bundled success
 * straight away. Local notes whose ids are missing from the server list are then dropped. The
 * newest server modification time is stored and persisted. A time newer than the stored one sends
 * a success with the server bundle; otherwise the notes are flagged loaded and an empty success is
 * sent.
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

final class CalendarNotesSyncTask extends FetchTask {

    /**
     * When false, onSuccess reloads the notes from the cache before comparing; when true, it
     * compares against whatever the map already holds.
     */
    final boolean immediateFetch;

    CalendarNotesSyncTask(String requestUri, String itemId, ResultReceiver receiver,
            boolean immediateFetch) {
        super(requestUri, itemId, receiver);
        this.immediateFetch = immediateFetch;
    }

    @Override
    protected void onSuccess(String receivedString) throws JSONException {
        JSONArray modifiedArray = JsonKey.CALENDAR_NOTES.readArrayFromString(receivedString);
        if (!immediateFetch) {
            // Clearing first leaves the map holding only the cached entries, so the id comparison
            // below runs against the cache.
            ModelRepository.calendarNotes.clear();
            try {
                ModelRepository.parseCalendarNotes(ModelRepository.readCachedJson("calendarnotes/"));
                // The loaded flag stays false until the comparison shows nothing changed.
                ModelRepository.calendarNotesLoaded = false;
            }
            catch (JSONException earlier) {
                // better go for update anyway
                AppLogger.logWarnException(earlier);
                // Either cache failure skips the comparison altogether, so no ids are removed and
                // the stored time is left untouched.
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

        // Starting at 1 means an empty server list gives 1. Example: dates of 1000 and 2500 ms
        // give 2500.
        long maxModified = 1;
        // A copy of the keys: each id seen on the server is struck out, and whatever is left names
        // the notes to delete locally.
        Set<String> deletedCalendarNotes = new HashSet<>(ModelRepository.calendarNotes.keySet());
        for (int k = 0; k < modifiedArray.length(); k++) {
            JSONObject modifiedCalendarNote = JsonKey.CALENDAR_NOTE.readObjectAt(modifiedArray, k);
            deletedCalendarNotes.remove(JsonKey.ID.readString(modifiedCalendarNote));
            long calendarNoteModified = JsonKey.MODIFIED.readDate(modifiedCalendarNote).getTimeInMillis();
            if (calendarNoteModified > maxModified) {
                maxModified = calendarNoteModified;
            }
        }
        for (String deleted : deletedCalendarNotes) {
            ModelRepository.calendarNotes.remove(deleted);
        }
        // Compared before the overwrite. Example: stored 2000 and max 2500 is a change; stored
        // 2500 and max 2500 is not. A lower max still replaces the stored value.
        boolean changed = maxModified > ModelRepository.calendarNotesModified;
        ModelRepository.calendarNotesModified = maxModified;
        AppUtils.saveCalendarNotesModified(ModelRepository.calendarNotesModified);
        if (changed) {
            sendSuccess(ModelRepository.createServerBundle());
        }
        else {
            // Only the unchanged case marks the notes as loaded.
            ModelRepository.calendarNotesLoaded = true;
            sendEmptySuccess();
        }
    }

}
