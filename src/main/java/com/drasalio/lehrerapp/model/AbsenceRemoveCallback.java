package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.RemoveTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.RemoveTask}
 * which handles deleting an appointment.
 */
final class AbsenceRemoveCallback extends RemoveTask {

    /** The appointment. */
    final SchoolEvent appointment;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param modifiedData Whether the change is sent as a POST (see DataTask).
     * @param receiver The receiver to notify. May be null.
     * @param appointment The appointment.
     */
    AbsenceRemoveCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, SchoolEvent appointment) {
        super(target, url, modifiedData, receiver);
        this.appointment = appointment;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        ModelRepository.getFirstResult(response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // The reminder minutes are zeroed before updateReminder is called, so the reminder update
        // sees 0. The event leaves the map only afterwards, and saving comes last.
        appointment.setReminderMinutes(0);
        ReminderScheduler.updateReminder(appointment);
        ModelRepository.appointments.remove(appointment.getId());
        ModelRepository.saveAppointments();
    }
}
