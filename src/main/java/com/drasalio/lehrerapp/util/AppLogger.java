/*
 * Static helpers that write to android.util.Log under one tag. The exception variants attach the
 * stack trace, and logException and logInfoException use the exception's message as the text.
 */
package com.drasalio.lehrerapp.util;

import android.util.Log;

/**
 * Writes the app's log messages to the Android log under one tag.
 */
public final class AppLogger
{
    private static final String TAG = "lehrerapp";


    private AppLogger()
    {
    }


    public static void logWarn(String message)
    {
        Log.w(TAG, message);
    }


    public static void logError(String message)
    {
        Log.e(TAG, message);
    }


    public static void logErrorWithCause(String message, Throwable cause)
    {
        Log.e(TAG, message, cause);
    }


    public static void logException(Throwable e)
    {
        Log.e(TAG, e.getMessage(), e);
    }


    public static void logWarnException(Throwable e)
    {
        // Log.w with only a throwable writes the trace without a separate message.
        Log.w(TAG, e);
    }


    public static void logInfoException(Throwable e)
    {
        Log.i(TAG, e.getMessage(), e);
    }
}
