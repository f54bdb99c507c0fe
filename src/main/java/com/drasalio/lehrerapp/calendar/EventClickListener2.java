/*
 * Forwards a tap on a timed event row to the adapter's listener, passing the event the listener
 * was created for.
 */
package com.drasalio.lehrerapp.calendar;

import android.view.View;

import com.drasalio.lehrerapp.model.SchoolEvent;

/**
 * Click listener for events
 */
class EventClickListener2 implements View.OnClickListener {

    final SchoolEvent event;
    final CalendarGridAdapter adapter;

    EventClickListener2(CalendarGridAdapter adapter, SchoolEvent event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onEventClick(event);
    }
}
