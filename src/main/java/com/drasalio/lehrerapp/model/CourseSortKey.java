/*
 * Comparator that orders courses by a primary name and breaks ties with the secondary one, both
 * through ModelRepository's germanCollator; SUBJECT makes the subject primary, GRADE the grade.
 */
package com.drasalio.lehrerapp.model;

import java.util.Comparator;

/**
 * Groups courses by subject or by grade name; courses sort by their group key first, so courses
 * of one group sit next to each other, and then by the other name.
 */
public enum CourseSortKey implements Comparator<Lesson> {

	SUBJECT,
	GRADE;

	public String getGroupKey(Lesson course) {
		return this == SUBJECT ? course.getSubjectName() : course.getGradeName();
	}

	private String getOtherKey(Lesson course) {
		return this == SUBJECT ? course.getGradeName() : course.getSubjectName();
	}

	@Override
	public int compare(Lesson lhs, Lesson rhs) {
		int result = ModelRepository.germanCollator.compare(getGroupKey(lhs), getGroupKey(rhs));
		// Ties on the group key fall back to the other name: under SUBJECT, two Mathe courses for
		// 7a and 5b put 5b first.
		if (result == 0) result = ModelRepository.germanCollator.compare(getOtherKey(lhs), getOtherKey(rhs));
		return result;
	}

}
