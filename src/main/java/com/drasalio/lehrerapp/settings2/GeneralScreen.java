/*
 * Settings screen that lists two rows, notifications and imprint. A tap looks up the row's
 * position in ENTRIES and pushes the screen that entry creates.
 */
package com.drasalio.lehrerapp.settings2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;

/**
 * Root of the General section: a list whose rows open the notification settings and the imprint.
 */
public final class GeneralScreen extends Screen implements AdapterView.OnItemClickListener {

	/**
	 * The screens the rows open, in row order.
	 */
	private static final ContentFragment[] ENTRIES = { ContentFragment.GENERAL_NOTIFICATIONS, ContentFragment.GENERAL_IMPRINT };

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.GENERAL;
	}

	@Override
	protected void initViews(View rootView) {
		ListView lvGeneral = (ListView) rootView.findViewById(R.id.LvGeneral);
		// These labels must stay in the same order as ENTRIES, since onItemClick indexes ENTRIES
		// by row position; a row added in only one place would open the wrong screen or run past
		// the array.
		lvGeneral.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_general,
				new String[] { getString(R.string.label_notifications), getString(R.string.label_imprint) }));
		lvGeneral.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pushScreen(ENTRIES[position].createScreen());
	}

}
