/*
 * Backs the news list with rows of the item_news layout; bindView fills nothing, so each row shows
 * the layout as inflated.
 */
package com.drasalio.lehrerapp.news;

import android.view.View;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import org.w3c.dom.Node;

class NewsAdapter extends ItemListAdapter<Node> {

	final NewsScreen screen;

	NewsAdapter(NewsScreen screen) {
		
		super(screen.getActivity(), R.layout.item_news);
		
		this.screen = screen;
	}
	
	/**
	 * Appends fourteen null items through screen.adapter, which by the time loadData runs is this
	 * adapter; each call adds another fourteen.
	 */
	final void loadNews() {
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
		screen.adapter.addItem(null);
	}

	@Override
	protected void bindView(View view, int position, Node node) {
		
	}
	
}
