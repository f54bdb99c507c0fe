/*
 * Computes the Lesson's averages and then reports success to the shared WaitingCallback through
 * ModelRepository.notifySuccess, in that order.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.rest.WaitingCallback;

final class FinishRunnable implements Runnable {

    final Lesson item;
    final WaitingCallback callback;

    FinishRunnable(Lesson item, WaitingCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        item.computeAverages();

        ModelRepository.notifySuccess(callback);
    }

}
