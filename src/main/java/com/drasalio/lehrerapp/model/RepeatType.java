/*
 * Lists the repeat choices for an event, each carrying the string resource shown as its label. all
 * returns them in declaration order.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;

public enum RepeatType {
	NEVER(R.string.label_event_repeat_never),
	DAILY(R.string.label_event_repeat_daily),
	WEEKLY(R.string.label_event_repeat_weekly),
	ANNUALLY(R.string.label_event_repeat_annually);

	private int labelRes;
	
    public static RepeatType[] all() {
    	return values();
    }

	private RepeatType(int labelRes) {
		this.labelRes = labelRes;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
}
