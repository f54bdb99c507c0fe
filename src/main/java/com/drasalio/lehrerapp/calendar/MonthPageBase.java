/*
 * Grid page: it builds a CalendarAdapter in initViews, sets it as both the grid's adapter and its
 * item click listener, and steps by WEEK_OF_YEAR. A refresh only notifies the adapter, and the
 * adapter's loading is cancelled when the view is destroyed.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;

import com.drasalio.lehrerapp.R;

import java.util.Calendar;

/**
 * Basis for calendar pages containing a grid view
 */
public class MonthPageBase extends CalendarPage {
    
    private CalendarAdapter adapter;

    @Override
    protected int getCalendarField() {
        return Calendar.WEEK_OF_YEAR;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar_page_week;
    }

    @Override
    protected void initViews(View view) {
        adapter = new CalendarAdapter(this, this);
        // Goes through getAdapter, so a subclass that overrides it supplies the grid's adapter and
        // click listener.
        getGrid().setAdapter(getAdapter());
        getGrid().setOnItemClickListener(getAdapter());
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the superclass tears down the view.
        getAdapter().cancelLoad();
        super.onDestroyView();
    }

    @Override
    protected void refreshEvents() {
        getAdapter().notifyDataSetChanged();
    }

    protected CalendarAdapter getAdapter() {
        return adapter;
    }
}
