/*
 * Compares lessons by the natural order of their start values, earliest first.
 */
package com.drasalio.lehrerapp.model;

import java.util.Comparator;

/**
 * Orders lessons by their start time.
 */
public enum LessonSortKey implements Comparator<Lesson2> {

	TIME;

	@Override
	public int compare(Lesson2 lhs, Lesson2 rhs) {
		return lhs.getStart().compareTo(rhs.getStart());
	}

}
