/*
 * Registers the news details screen id; building its views and loading data both do nothing.
 */
package com.drasalio.lehrerapp.news;

import android.view.View;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.Screen;

public final class NewsDetailsScreen extends Screen {

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.NEWS_DETAILS;
	}
	
	@Override
	protected void initViews(View rootView) {
		
	}
	
	@Override
	public void loadData() {
		
	}

}
