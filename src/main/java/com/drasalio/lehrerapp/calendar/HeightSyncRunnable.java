/*
 * Sets the month page's list header height to the month layout's current height, and re-posts
 * itself to the same handler until the header has layout parameters.
 */
package com.drasalio.lehrerapp.calendar;

import android.os.Handler;

class HeightSyncRunnable implements Runnable {

	final Handler handler;

	final MonthHeaderSync owner;

	HeightSyncRunnable(MonthHeaderSync owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (owner.monthPage.headerView.getLayoutParams() != null) {
			owner.monthPage.headerView.getLayoutParams().height = owner.monthPage.monthLayout
					.getHeight();
			owner.monthPage.headerView.requestLayout();
		} else {
			handler.post(this);
		}
	}
}
