/*
 * Compares students' getSortKey values through ModelRepository's shared germanCollator rather than
 * String.compareTo.
 */
package com.drasalio.lehrerapp.model;

import java.util.Comparator;

/**
 * Orders students by their sort key ("last, first" in lower case) with the German collator.
 */
public enum PersonField implements Comparator<Student> {

	NAME;

	@Override
	public int compare(Student lhs, Student rhs) {
		return ModelRepository.germanCollator.compare(lhs.getSortKey(), rhs.getSortKey());
	}

}
