/*
 * Attaches a NewsAdapter to the news list when views are built and fills it when data loads.
 */
package com.drasalio.lehrerapp.news;

import android.view.View;
import android.widget.ListView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;

public final class NewsScreen extends Screen {

	NewsAdapter adapter;
	
	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.NEWS;
	}

	@Override
	protected void initViews(View rootView) {
		// Must exist before loadData, which calls loadNews on it.
		adapter = new NewsAdapter(this);
		
		ListView lvNews = (ListView)rootView.findViewById(R.id.LvNews);
		lvNews.setAdapter(adapter);
	}

	@Override
	public void loadData() {
		adapter.loadNews();
	}

}
