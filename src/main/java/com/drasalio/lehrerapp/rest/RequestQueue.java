/*
 * Replays requests that were saved while offline, in the order they were written, on the calling
 * thread. saveRequest appends each request as a header line of verb, path and optional item id
 * joined by '#', then a body line. run reads these pairs back into SyncRequestTask objects and
 * runs them one by one, and each success may rewrite the bodies still waiting. Afterwards cached
 * data and images are cleared and the model refresh is started with the receiver.
 */
package com.drasalio.lehrerapp.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.squareup.picasso.Picasso;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQueue implements Runnable {

    /**
     * Tasks in file order; the head is the next one to run, which applyPostModified and
     * SyncRequestTask rely on.
     */
    final Queue<RestTask> pending = new ArrayDeque<RestTask>();
    /**
     * Body for each task, keyed by task identity and rewritten by earlier successes before that
     * task runs.
     */
    final Map<RestTask, String> bodies = new HashMap<RestTask, String>();
    final ResultReceiver receiver;
    /**
     * Count of tasks finished so far, so while a task runs it equals that task's index;
     * SyncRequestTask uses it to pick the matching pending model object.
     */
    int syncedCount = 0;
    private final Context context;

    public RequestQueue(Context context, ResultReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
        // The whole replay, network calls included, runs inside the constructor on the caller's
        // thread.
        run();
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.openFileInput("request_queue.data")));
            String line;
            // Reading stops at end of file or at the first empty header line.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                SyncRequestTask task = new SyncRequestTask(this, line.split(String.valueOf('#')));
                // Keep tasks in the same order and the bodies readily available
                pending.offer(task);
                bodies.put(task, reader.readLine());
            }
            reader.close();
            if (!pending.isEmpty()) {
                applyPostModified();
            }
            RestTask syncRequest;
            while ((syncRequest = pending.poll()) != null) {
                syncRequest.executeSync(bodies.remove(syncRequest));
                syncedCount++;
            }
            ModelRepository.deleteCachedFiles();
            AppUtils.clearTermModified();
            clearImageCache();
            ModelRepository.refreshAll(receiver, null, false);
        } catch (FileNotFoundException e) {
            AppLogger.logInfoException(e);
            receiver.send(2, null);
        } catch (Exception e) {
            AppLogger.logException(e);
            ModelRepository.deleteCachedFiles();
            AppUtils.clearTermModified();
            Bundle bundle = ReceiverTask.createErrorBundle(R.string.error_sync_data);
            bundle.putString("error_message", AppUtils.getResources()
                    .getString(R.string.error_message_sync_fail));
            receiver.send(0, bundle);
        }
    }

    /**
     * Updates the modification stamp in the body of the next pending request.
     */
    final void applyPostModified() throws JSONException {
        JSONObject latest = new JSONObject(bodies.get(pending.peek()));
        if (latest.has(JsonKey.POST_MODIFIED.toString())) {
            latest = JsonKey.POST_MODIFIED.putValue(latest, ModelRepository.buildSyncParams());
        }
        bodies.put(pending.peek(), latest.toString());
    }

    /**
     * Empties Picasso's in-memory cache by reading its private cache field through reflection; any
     * failure is rethrown unchecked and reaches run's generic handler.
     */
    private void clearImageCache() {
        try {
            Field field = Picasso.class.getDeclaredField("cache");
            field.setAccessible(true);
            com.squareup.picasso.Cache imageCache = (com.squareup.picasso.Cache) field.get(Picasso.with(context));
            imageCache.clear();
            field.setAccessible(false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so appends from parallel tasks do not interleave; PUT with path lessons/, id 7
     * and body B appends the line PUT#lessons/#7, then B, each ending in a newline.
     */
    public static synchronized void saveRequest(HttpMethod method, String path, String itemId, String body) throws IOException {
        Context context = AppUtils.getAppContext();
        FileOutputStream fos = context.openFileOutput("request_queue.data",
                Context.MODE_APPEND);
        String bodyWrapper = method.name() + "#" + path;
        if (itemId != null) {
            bodyWrapper += "#" + itemId;
            if (itemId.isEmpty()) {
                // Keep the empty item id from being dropped when the line is split
                bodyWrapper += " ";
            }
        }
        bodyWrapper += "\n" + body + "\n";
        fos.write(bodyWrapper.getBytes());
        fos.close();
    }

}
