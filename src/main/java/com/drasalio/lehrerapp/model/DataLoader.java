package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.WaitingCallback;

final class DataLoader implements Runnable {

    final ResultReceiver receiver;

    DataLoader(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Courses are cleared before the loads, since loadCourses only adds to the map.
        ModelRepository.courses.clear();
        // The count 7 must match the number of load calls below.
        WaitingCallback callback = new WaitingCallback(receiver, 7);
        ModelRepository.loadTimetable(callback);
        ModelRepository.loadSubjects(callback);
        ModelRepository.loadGrades(callback);
        ModelRepository.loadMarkCategories(callback);
        ModelRepository.loadHolidays(callback);
        ModelRepository.loadAppointments(callback);
        // A course's lessons, marks and weights read the hours and mark categories, so the courses
        // load once the six loads above have reported back.
        while(callback.isWaiting() && callback.getRemaining() > 1) {}
        ModelRepository.loadCourses(callback);
        // Blocks this thread until all seven loads have reported back.
        while(callback.isWaiting()) {}
        if (callback.isAvailable()) {
            ModelRepository.notifySuccess(receiver);
        }
        else {
            ModelRepository.coursesLoaded = true;
        }
    }

}
