/*
 * Binds to the main looper explicitly, so the receiver may be created on any thread and still
 * delivers on the UI thread.
 */
package com.drasalio.lehrerapp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * A ResultReceiver whose results arrive on the UI thread, so its callbacks may touch views.
 */
public abstract class UiResultReceiver extends ResultReceiver
{
    public UiResultReceiver()
    {
        super(new Handler(Looper.getMainLooper()));
    }
}
