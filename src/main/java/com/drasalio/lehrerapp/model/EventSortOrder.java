package com.drasalio.lehrerapp.model;

import java.util.Comparator;

/**
 * Orders events by their start time, then by their end time.
 */
public enum EventSortOrder implements Comparator<SchoolEvent> {

	TIME;

	@Override
	public int compare(SchoolEvent lhs, SchoolEvent rhs) {
		int result = lhs.getStart().compareTo(rhs.getStart());
		if (result == 0) result = lhs.getEnd().compareTo(rhs.getEnd());
		return result;
	}

}
