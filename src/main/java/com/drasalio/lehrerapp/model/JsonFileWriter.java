/*
 * Writes a string to a private app file named fileName without slashes plus ".json", so
 * "students/" becomes "students.json". The write holds the ModelRepository.pendingObjects lock,
 * which serializes it with other code locking that object.
 */
package com.drasalio.lehrerapp.model;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

final class JsonFileWriter implements Runnable {

    final String fileName;
    final String content;

    JsonFileWriter(String fileName, String content) {
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public void run() {
        synchronized (ModelRepository.pendingObjects) {
            // MODE_PRIVATE replaces any earlier file content. The try-with-resources closes the
            // stream even when the write fails.
            try (FileOutputStream outputStream = AppUtils.getAppContext().openFileOutput(
                        fileName.replace("/", "") + ".json", Context.MODE_PRIVATE)) {
                outputStream.write(content.getBytes());
            }
            catch (IOException earlier) {
                // The failure is only logged, so the caller never learns the file was not written.
                AppLogger.logWarnException(earlier);
            }
        }
    }

}
