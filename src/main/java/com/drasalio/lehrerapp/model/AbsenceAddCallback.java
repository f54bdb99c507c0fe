package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.AddTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.AddTask}
 * which handles creating a new appointment.
 */
final class AbsenceAddCallback extends AddTask {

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
    AbsenceAddCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, SchoolEvent appointment) {
        super(target, url, modifiedData, receiver);
        this.appointment = appointment;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The first result object is returned to AddTask. The edit and remove callbacks return
        // null instead.
        return ModelRepository.getFirstResult(response);
    }

    @Override
    protected void onSuccess() {
        // The event is stored under its current id, replacing any entry with that id. Then its
        // reminder is updated and all appointments are saved.
        ModelRepository.appointments.put(appointment.getId(), appointment);
        ReminderScheduler.updateReminder(appointment);
        ModelRepository.saveAppointments();
    }
}
