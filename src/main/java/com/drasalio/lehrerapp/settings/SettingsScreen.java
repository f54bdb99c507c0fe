/*
 * Lets the user choose the current term from a spinner and start a sync by tapping a text view.
 * The options menu can also open the pending-data sync screen. loadData fills the spinner's
 * adapter with a placeholder row at position 0 followed by the repository's terms, then
 * selectCurrentTerm moves the spinner to the current term. Spinner callbacks arrive both for
 * programmatic selections and for user choices, so selectionArmed and selectedIndex decide which
 * callbacks start ModelRepository.switchTerm. When the switch result arrives, the spinner is set
 * back to the repository's current term.
 */
package com.drasalio.lehrerapp.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.ContentItem;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.UiResultReceiver;

import java.util.Collection;

public final class SettingsScreen extends Screen implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private TermAdapter termAdapter;
	private Spinner termSpinner;
	/**
	 * Spinner position last set by this screen or last sent to switchTerm; 0 means the placeholder
	 * row.
	 */
	private int selectedIndex;
	/**
	 * False means the next onItemSelected callback only re-arms the flag and does not switch
	 * terms.
	 */
	boolean selectionArmed;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.SETTINGS;
	}
	
	@Override
	protected void initViews(View view) {
		termSpinner = (Spinner) view.findViewById(R.id.STerms);

		termAdapter = new TermAdapter(this, getActivity());
		termSpinner.setAdapter(termAdapter);

		termSpinner.setOnItemSelectedListener(this);
		view.findViewById(R.id.TvSync).setOnClickListener(this);

		final TextView tvCaption = (TextView) view
				.findViewById(R.id.TvSettingsCaption);
		final TextView tvNote = (TextView) view
				.findViewById(R.id.TvSettingsNote);
		Linkify.addLinks(tvCaption, Linkify.WEB_URLS);
		Linkify.addLinks(tvNote, Linkify.WEB_URLS);
		// The spinner fires a callback after its adapter is set; starting disarmed makes that
		// callback only arm the flag.
		selectionArmed = false;
	}

	@Override
	public void loadData() {
		// The placeholder takes position 0, so every term sits one position after its index in
		// ModelRepository.getTerms().
		termAdapter.getItems().clear();
		termAdapter.getItems().add(
				new ContentItem(null, getString(R.string.label_choose), 0));
		termAdapter.getItems().addAll(ModelRepository.getTerms());

		termAdapter.notifyDataSetChanged();
		selectCurrentTerm();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_pending_data:
			pushScreen(ContentFragment.SETTINGS_SYNC.createScreen());
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	final void selectCurrentTerm() {
		if (ModelRepository.getCurrentTerm() != null) {
			// Counting starts at 1 to skip the placeholder; for example, if the current term is
			// the second term returned, the spinner gets position 2. This relies on getTerms()
			// iterating in the same order as the addAll in loadData.
			int current = 1;
			for (ContentItem t : (Collection<ContentItem>) ModelRepository.getTerms()) {
				if (t.getId().equals(ModelRepository.getCurrentTerm().getId())) {
					selectedIndex = current;
					termSpinner.setSelection(selectedIndex);
					return;
				}
				++current;
			}
		}

		// no current term or it is not in the list: select the placeholder
		selectionArmed = true;
		selectedIndex = 0;
		termSpinner.setSelection(selectedIndex);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A switch needs an armed flag, a non-empty adapter and a position different from the one
		// already recorded; any other callback just arms the flag for the next one.
		if (selectionArmed && !termAdapter.isEmpty()
				&& position != selectedIndex) {
			// Choosing the placeholder (position 0), or choosing while a progress dialog is
			// already showing, goes to the else branch, which resets the spinner to the current
			// term.
			if (position > 0 && !AppUtils.isProgressShowing()) {
				final FragmentActivity activity = getActivity();
				AppUtils.showSyncingProgress(activity);
				// A repeated callback for this position must not start the switch again.
				selectedIndex = position;

				ModelRepository.switchTerm(
						(ContentItem) termAdapter.getItem(position),
						new UiResultReceiver() {

							@Override
							protected void onReceiveResult(int resultCode,
									Bundle resultData) {
								AppUtils.hideProgress(activity);
								refreshIfNotRequestScreen();
								// For result code 2, the callback only hides the progress dialog
								// and refreshes. Every other code is passed to onResultReceived,
								// and the spinner is disarmed and set back to the repository's
								// current term.
								if (resultCode != 2) {
									SettingsScreen.this.onResultReceived(
											resultCode, resultData);
									selectionArmed = false;
									selectCurrentTerm();
								}
							}
						});
			} else {
				selectionArmed = false;
				selectCurrentTerm();
			}
		} else {
			selectionArmed = true;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TvSync:
			startSync();
			break;
		}
	}
}
