/*
 * Starts the three course loads for one Lesson and hands each the same WaitingCallback, so their
 * results reach one shared counter; the runnable keeps no state beyond its two fields.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.rest.WaitingCallback;

final class CompletionRunnable implements Runnable {

    final Lesson item;
    final WaitingCallback callback;

    CompletionRunnable(Lesson item, WaitingCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        ModelRepository.loadCourseDetails(item, callback);
        ModelRepository.loadCourseItems(item, callback);
        ModelRepository.loadCourseMarkCategories(item, callback);
    }

}
