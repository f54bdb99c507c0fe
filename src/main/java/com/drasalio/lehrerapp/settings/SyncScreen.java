/*
 * Lists the entities still pending sync. initViews creates a SyncAdapter, attaches it to the list
 * view and loads it, and every loadData reloads it from the repository.
 */
package com.drasalio.lehrerapp.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;

public class SyncScreen extends Screen {

	private SyncAdapter syncAdapter;
	TextView emptyView;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.SETTINGS_SYNC;
	}

	@Override
	protected final void initViews(View view) {
		syncAdapter = new SyncAdapter(this, getActivity());
		((ListView) view.findViewById(R.id.LvSync)).setAdapter(syncAdapter);
		// Assigned before reload because reload sets this view's visibility through the owner
		// reference.
		emptyView = (TextView) view.findViewById(R.id.TvEmpty);

		syncAdapter.reload();
	}

	@Override
	public void loadData() {
		syncAdapter.reload();
	}
}
