/*
 * Reads pending_objects.data line by line and adds one Entity per line to
 * ModelRepository.pendingObjects, built from the line's '#'-separated fields; any IOException is
 * only logged as a warning.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * The
 * {@link Runnable}
 * which loads the pending objects.
 */
final class PendingObjectsLoader implements Runnable {

    @Override
    public void run() {
        try {
            // Read lines
            BufferedReader reader = new BufferedReader(new InputStreamReader(AppUtils.getAppContext().openFileInput("pending_objects.data")));
            // Compiled once and reused to split every line.
            Pattern pattern = Pattern.compile(String.valueOf('#'));
            String line;
            // Reading stops at end of file or at the first empty line, so any lines after an empty
            // one are not loaded.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // Read pending object
                ModelRepository.pendingObjects.add(new Entity(pattern.split(line)));
            }
            reader.close();
        } catch (IOException e) {
            AppLogger.logWarnException(e);
        }
    }
}
