/*
 * Runs the students filter in two steps. performFiltering rebuilds the adapter's working list on
 * Android's filter thread, and publishResults copies that list into the displayed list on the UI
 * thread and redraws.
 */
package com.drasalio.lehrerapp.students;

import android.widget.Filter;

class StudentListFilter extends Filter {

    final StudentListAdapter adapter;

    StudentListFilter(StudentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The displayed list is cleared and then refilled with every entry of the working list.
        adapter.getDisplayedItems().clear();
        // Under the lock that performFiltering holds while it refills the working list.
        synchronized (adapter.getItems()) {
            adapter.getDisplayedItems().addAll(adapter.getItems());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The lock is held while clearing and during both filter steps, so publishResults never
        // copies a half-built list.
        synchronized (adapter.getItems()) {
            adapter.getItems().clear();
            adapter.applyFilter(constraint);
            adapter.applyLowerCaseFilter(constraint.toString().toLowerCase());
            // No FilterResults are produced, because publishResults reads the working list
            // instead.
            return null;
        }
    }

}
