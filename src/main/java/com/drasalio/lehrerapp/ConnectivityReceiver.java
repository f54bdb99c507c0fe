/*
 * Reacts to any broadcast by checking the active network, then either asks MainActivity for a full
 * sync or refreshes the repository when it reports that a reload is due.
 */
package com.drasalio.lehrerapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drasalio.lehrerapp.model.ModelRepository;

class ConnectivityReceiver extends BroadcastReceiver {
	final MainActivity activity;

    ConnectivityReceiver(MainActivity activity) {
		this.activity = activity;
    }
    
	@Override
	public void onReceive(Context context, Intent ignored) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		boolean wifiConnected = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

		// && binds tighter than ||, so Wi-Fi alone is enough; without Wi-Fi, a sync starts only if
		// there is no current term and the term list is empty.
		if (wifiConnected ||
				ModelRepository.getCurrentTerm() == null && ModelRepository.getTerms().isEmpty()) {
			activity.syncData();
		} else if (ModelRepository.needsReload()) {
			ModelRepository.refreshAll(new ConnectivityRefreshReceiver(this), activity, false);
		}
	}
}
