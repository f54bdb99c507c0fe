/*
 * Forwards a tap on a clickable whole-day entry to the adapter's listener, passing its event.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;

import com.drasalio.lehrerapp.model.SchoolEvent;

/**
 * Click listener for items representing whole-day events
 */
class WholeDayClickListener implements View.OnClickListener {
    final CalendarGridAdapter adapter;
    final SchoolEvent event;

    WholeDayClickListener(CalendarGridAdapter adapter, SchoolEvent event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onEventClick(event);
    }
}
