/*
 * Shows a lesson's files in a list and opens a tapped file by handing its URI to whichever app
 * handles an ACTION_VIEW intent.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Attachment;

public final class FilesScreen extends Screen implements AdapterView.OnItemClickListener {

	private FilesAdapter adapter;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.SCHEDULE_FILES;
	}

	@Override
	protected void initViews(View rootView) {
		// Created here and refilled by loadData, so initViews must run before loadData.
		adapter = new FilesAdapter(this);

		ListView listView = (ListView) rootView.findViewById(R.id.LvFiles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void loadData() {
		adapter.loadFiles();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		// No header view is added, so the list position indexes the adapter directly.
		startActivity(new Intent(Intent.ACTION_VIEW, ((Attachment) adapter
				.getItem(position)).getUri()));
	}

}
