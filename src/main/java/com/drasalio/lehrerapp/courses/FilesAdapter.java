/*
 * Lists the files of the lesson loaded by FilesScreen, sorted by name, showing each file's tag and
 * size text.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Attachment;
import com.drasalio.lehrerapp.model.SchoolFileField;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

class FilesAdapter extends ItemListAdapter<Attachment> {

	final FilesScreen screen;

	FilesAdapter(FilesScreen screen) {

		super(screen.getActivity(), R.layout.item_file);
		this.screen = screen;
	}

	/**
	 * Replaces the rows with a fresh sorted copy each time, so calling it again does not duplicate
	 * entries.
	 */
	final void loadFiles() {
		setItems(AppUtils.sortedCopy(screen.loadLesson().getFiles().values(),
				SchoolFileField.NAME));
	}

	@Override
	protected void bindView(View view, int position, Attachment file) {
		((TextView) view.findViewById(R.id.TvName)).setText(file.getTag());
		((TextView) view.findViewById(R.id.TvSize)).setText(file.getSizeText());
	}

}
