package com.drasalio.lehrerapp.model;

/**
 * A
 * {@link Runnable}
 * which caches the images of the caller's student.
 */
class MainThreadRunnable implements Runnable {

    /** The caller. */
    final LessonEditCallback callback;

    /**
     * Creates a new instance of this class.
     * @param callback The caller.
     */
    MainThreadRunnable(LessonEditCallback callback) {
        this.callback   = callback;
    }

    /**
     * This runs on the main looper thread, using the student and context held by the callback.
     */
    @Override
    public void run() {
        // Cache image
        callback.student.cacheImages(callback.context);
    }
}
