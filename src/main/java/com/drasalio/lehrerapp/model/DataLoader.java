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
        // The count 6 must match the number of load calls below.
        WaitingCallback callback = new WaitingCallback(receiver, 6);
        ModelRepository.loadTimetable(callback);
        ModelRepository.loadSubjects(callback);
        ModelRepository.loadGrades(callback);
        ModelRepository.loadMarkCategories(callback);
        ModelRepository.loadHolidays(callback);
        ModelRepository.loadCourses(callback);
        // Blocks this thread until all six loads have reported back.
        while(callback.isWaiting()) {}
        // Courses are cleared after the loads, whatever the outcome.
        ModelRepository.courses.clear();
        if (callback.isAvailable()) {
            ModelRepository.notifySuccess(receiver);
        }
        else {
            ModelRepository.coursesLoaded = true;
        }
    }

}
