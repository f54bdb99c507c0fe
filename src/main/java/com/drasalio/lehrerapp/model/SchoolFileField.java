/*
 * Compares attachments by their getTag values through ModelRepository's germanCollator; equal tags
 * compare as equal.
 */
package com.drasalio.lehrerapp.model;

import java.util.Comparator;

/**
 * Orders teaching materials by their file name.
 */
public enum SchoolFileField implements Comparator<Attachment> {

	NAME;

	@Override
	public int compare(Attachment lhs, Attachment rhs) {
		return ModelRepository.germanCollator.compare(lhs.getTag(), rhs.getTag());
	}

}
