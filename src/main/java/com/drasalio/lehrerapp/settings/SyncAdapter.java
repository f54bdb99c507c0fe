/*
 * Supplies SyncScreen's list with the repository's pending objects. reload replaces the adapter's
 * items with a copy sorted by SyncField.PENDING_SINCE, then shows or hides the owner's empty view.
 * bindView casts each item to Entity before binding it.
 */
package com.drasalio.lehrerapp.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SyncField;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

/**
 * Adapter for SyncScreen; each row shows change label, tag and update time of one pending entity.
 */
class SyncAdapter extends ItemListAdapter {

	final SyncScreen owner;

	@Override
	protected void bindView(View view, int position, Object item) {
		bindSyncItem(view, position, (Entity) item);
	}

	SyncAdapter(SyncScreen owner, Context context) {
		super(context, R.layout.item_sync);
		this.owner = owner;
	}

	final void reload() {
		clearItems();
		// Sorting a copy leaves the repository's collection untouched.
		setItems(AppUtils.sortedCopy(ModelRepository.getPendingObjects(),
				SyncField.PENDING_SINCE));
		notifyDataSetChanged();

		// Reads owner.emptyView, so the owner must assign that field before the first reload.
		owner.emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
	}

	protected void bindSyncItem(View view, int position, Entity item) {
		((TextView) view.findViewById(R.id.TvType)).setText(item.getChangeLabel());
		((TextView) view.findViewById(R.id.TvName)).setText(item.getTag());
		((TextView) view.findViewById(R.id.TvTime)).setText(AppUtils
				.formatDateTime(item.getUpdateTime(), true));
	}
}
