/*
 * Runnable that DataTask posts to the main looper to call Screen.refreshIfNotRequestScreen after a
 * write.
 */
package com.drasalio.lehrerapp.rest;

import com.drasalio.lehrerapp.Screen;

class RefreshScreenRunnable implements Runnable {

    final DataTask task;

    RefreshScreenRunnable(DataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Screen.refreshIfNotRequestScreen();
    }

}
