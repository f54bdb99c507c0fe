package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.EditTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.EditTask}
 * which handles updating the appointment data.
 */
final class AbsenceEditCallback extends EditTask {

    /** The appointment. */
    final SchoolEvent appointment;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param receiver The receiver to notify. May be null.
     * @param appointment The appointment.
     */
    AbsenceEditCallback(Entity target, String url, ResultReceiver receiver, SchoolEvent appointment) {
        super(target, url, receiver);
        this.appointment = appointment;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The result is discarded and null returned. A JSONException from reading the response
        // still propagates and stops onSuccess.
        ModelRepository.getFirstResult(response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // put replaces the earlier object for this id with the edited one before the reminder is
        // updated and the list is saved.
        ModelRepository.appointments.put(appointment.getId(), appointment);
        ReminderScheduler.updateReminder(appointment);
        ModelRepository.saveAppointments();
    }
}
