/*
 * Spinner adapter for SettingsScreen's term list. Each row uses the item_spinner layout, and
 * bindView casts the item to ContentItem and writes its tag into the text1 view.
 */
package com.drasalio.lehrerapp.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ContentItem;
import com.drasalio.lehrerapp.util.ItemListAdapter;

class TermAdapter extends ItemListAdapter {

	final SettingsScreen owner;

	@Override
	protected void bindView(View view, int position, Object item) {
		bindTerm(view, position, (ContentItem) item);
	}

	public TermAdapter(SettingsScreen owner, Context context) {
		super(context, R.layout.item_spinner);
		this.owner = owner;
	}

	protected void bindTerm(View view, int position, ContentItem item) {
		((TextView) view.findViewById(android.R.id.text1)).setText(item
				.getTag());
	}
}
