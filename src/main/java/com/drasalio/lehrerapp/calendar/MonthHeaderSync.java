/*
 * When LayoutWaiter calls onReady for the watched view, posts a HeightSyncRunnable to a
 * main-looper handler so the header height is synced on the UI thread.
 */
package com.drasalio.lehrerapp.calendar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.drasalio.lehrerapp.util.LayoutWaiter;

class MonthHeaderSync extends LayoutWaiter {

	final MonthPage monthPage;

	MonthHeaderSync(MonthPage monthPage, View watchedView) {
		super(watchedView);
		this.monthPage = monthPage;
	}

	@Override
	protected void onReady() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new HeightSyncRunnable(this, handler));
	}

}
