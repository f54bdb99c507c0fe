/*
 * Builds a month page whose event list scrolls underneath the month layout. An empty list header
 * is sized to that layout's height by MonthHeaderSync. As the list scrolls, the layout moves up by
 * the scrolled distance, at most its own height, so it slides away together with the list.
 */
package com.drasalio.lehrerapp.calendar;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drasalio.lehrerapp.R;

import java.util.Calendar;

public class MonthPage extends MonthPageBase implements AbsListView.OnScrollListener {

	View headerView;
	LinearLayout monthLayout;
	private int lastOffset;

	@Override
	protected int getCalendarField() {
		return Calendar.MONTH;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_calendar_page_month;
	}

	@Override
	protected void initViews(View rootView) {
		DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
		// Low-density and landscape screens count as wide: the grid is capped at a third of the
		// screen height and the adapter switches to compact mode.
		boolean wide = metrics.densityDpi == DisplayMetrics.DENSITY_LOW
				|| metrics.widthPixels > metrics.heightPixels;
		getGrid().getLayoutParams().height = wide ? metrics.heightPixels / 3
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		super.initViews(rootView);
		getAdapter().setCompact(wide);
		monthLayout = (LinearLayout) rootView.findViewById(R.id.LlCalendar);
		headerView = new View(getActivity());
		// The header cannot be selected; it only reserves the space the month layout covers above
		// the list.
		getEventList().addHeaderView(headerView, null, false);
		getEventList().setOnScrollListener(this);
		new MonthHeaderSync(this, getGrid());
	}

	private int computeScrollOffset() {
		View firstChild = getEventList().getChildAt(0);
		int offset = 0;
		if (firstChild != null) {
			int firstVisiblePos = getEventList().getFirstVisiblePosition();
			int top = firstChild.getTop();
			int headerHeight = 0;
			if (firstVisiblePos >= 1) {
				headerHeight = monthLayout.getHeight();
			}

			// This assumes every row has the first visible child's height and adds the header once
			// it has scrolled off. For example, position 2 with top -30, 100 px rows and a 400 px
			// layout gives 30 + 200 + 400 = 630.
			offset = -top + firstVisiblePos * firstChild.getHeight()
					+ headerHeight;
		}
		return offset;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The min stops the shift once the layout is fully hidden, so 630 with a 400 px layout
		// gives -400.
		int newOffset = -Math.min(computeScrollOffset(),
				monthLayout.getHeight());
		// Applying only changed offsets avoids a layout update on every scroll callback.
		if (newOffset != lastOffset) {
			// Before Honeycomb the top margin is moved instead of the translation, which needs a
			// new layout pass.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				monthLayout.setTranslationY(newOffset);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monthLayout
						.getLayoutParams();
				params.topMargin = newOffset;
				monthLayout.requestLayout();
			}
			lastOffset = newOffset;
		}
	}

}
