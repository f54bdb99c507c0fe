/*
 * Forwards a click on a mark row to the adapter's click listener, passing the row's adapter
 * position unchanged and no parent view.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;

class MarkClickListener implements View.OnClickListener {

	final MarkAdapter adapter;
	final int position;

	MarkClickListener(MarkAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.itemClickListener.onItemClick(null, v,
			position, 0);
	}
	
}
