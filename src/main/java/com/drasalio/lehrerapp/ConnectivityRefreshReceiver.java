/*
 * Callback for a refresh that ConnectivityReceiver starts. It hides the progress on that
 * receiver's activity and passes the result to the current screen. For result codes 2 and 3 it
 * also reloads that screen.
 */
package com.drasalio.lehrerapp;

import android.os.Bundle;

import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.UiResultReceiver;

/**
 * Ends a refresh started by ConnectivityReceiver: hides the progress toast, reports the result to
 * the current screen and reloads it on success.
 */
class ConnectivityRefreshReceiver extends UiResultReceiver {
	final ConnectivityReceiver receiver;

	ConnectivityRefreshReceiver(ConnectivityReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		AppUtils.hideProgress(receiver.activity);
		Screen screen = Screen.getCurrentScreen();
		// A screen that is gone or no longer alive gets neither the result nor a reload.
		if (screen != null && screen.isAlive()) {
			screen.onResultReceived(resultCode, resultData);
			if (resultCode == 2 || resultCode == 3)
				Screen.refreshCurrent();
		}
	}
}
