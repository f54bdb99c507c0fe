/*
 * Compares entities by the natural order of getUpdateTime, so the earliest updated one comes
 * first.
 */
package com.drasalio.lehrerapp.model;

import java.util.Comparator;

/**
 * Orders pending changes by the time they were queued.
 */
public enum SyncField implements Comparator<Entity> {

	PENDING_SINCE;

	@Override
	public int compare(Entity lhs, Entity rhs) {
		return lhs.getUpdateTime().compareTo(rhs.getUpdateTime());
	}

}
