package com.drasalio.lehrerapp.rest;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base for tasks that report to a ResultReceiver. Result codes are -1 cancelled, 0 error, 1
 * progress, 2 success and 3 saved offline.
 */
public abstract class ReceiverTask extends Thread {

    /**
     * Shared by all tasks; holds the keys of started tasks that have a receiver until they send a
     * result.
     */
    private static final Set<String> runningKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private String path, itemId;
    private String[] params = new String[0];
    private boolean duplicate = false;
    private ResultReceiver receiver;
    private int errorRes;

    public ReceiverTask(String path, String id, ResultReceiver receiver, int errorRes) {
        this.path = path;
        this.itemId = id;
        this.receiver = receiver;
        this.errorRes = errorRes;
    }

    /**
     * Starts doing something in parallel.
     */
    public void executeAsync(String... params) {
        this.params = params;
        start();
    }

    /**
     * Does something in the current thread.
     */
    public void executeSync(String... params) {
        // Runs on the calling thread without the duplicate check or key registration.
        this.params = params;
        run();
    }

    /**
     * Checks if a ReceiverTask with the same key is already running.
     */
    @Override
    public synchronized void start() {
        // Tasks without a receiver are never checked or registered, so they may run in parallel.
        if (hasReceiver()) {
            for (String key : runningKeys) {
                if (getKey().equals(key)) {
                    duplicate = true;
                    // super.start() is skipped, so this task's run() never executes.
                    sendCancelled();
                    return;
                }
            }
            runningKeys.add(getKey());
        }
        super.start();
    }

    protected final String[] getParams() {
        return params;
    }

    public final String getPath() {
        return path;
    }

    public final String getItemId() {
        return itemId;
    }

    /**
     * Path "lessons/" with id "7" gives "lessons/7". An empty id gives the same key as a null id.
     */
    public final String getKey() {
        return itemId == null ? path : path + itemId;
    }

    protected final boolean hasReceiver() {
        return receiver != null;
    }

    protected final boolean isDuplicate() {
        return duplicate;
    }

    /**
     * Unregisters the task and sends any type of result to the receiver, if there is one.
     */
    protected final void sendResult(int resultCode, Bundle bundle) {
        // Unregistering first lets a task with the same key start as soon as the receiver sees the
        // result.
        unregister();
        if (receiver != null) {
            receiver.send(resultCode, bundle);
        }
    }

    protected final void sendSavedOffline() {
        sendResult(3, null);
    }

    protected final void sendEmptySuccess() {
        sendSuccess(null);
    }

    protected final void sendSuccess(Bundle bundle) {
        sendResult(2, bundle);
    }

    protected final void sendProgress(Bundle bundle) {
        sendResult(1, bundle);
    }

    protected final void sendToast(int stringId) {
        Bundle bundle = new Bundle();
        bundle.putInt("toast", stringId);
        sendProgress(bundle);
    }

    protected final void sendError(Bundle bundle) {
        sendResult(0, bundle);
    }

    protected final void sendCancelled() {
        sendResult(-1, null);
    }

    /**
     * Creates a bundle with the task's error label.
     */
    protected final Bundle createDefaultErrorBundle() {
        return createErrorBundle(errorRes);
    }

    public static Bundle createErrorBundle(int errorRes) {
        Bundle bundle = new Bundle();
        bundle.putInt("error", errorRes);
        return bundle;
    }

    /**
     * Unregister the current thread by ID, if it was registered. A duplicate was not, and the key
     * stays with the task that runs.
     */
    public void unregister() {
        if (hasReceiver() && !duplicate) {
            runningKeys.remove(getKey());
        }
    }

}
