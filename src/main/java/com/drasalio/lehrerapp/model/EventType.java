/*
 * Lists calendar event kinds, each with a label string resource, a colour resource and a corner
 * drawable, where 0 marks an absent resource. Only the first three kinds have labels, so only they
 * are offered by withLabels.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;

import java.util.ArrayList;
import java.util.List;

public enum EventType {
	PRIVATE(R.string.label_event_type_private, R.color.divider_inner, 0),
	SCHOOL(R.string.label_event_type_school, R.color.title_background, 0),
	ANNIVERSARY(R.string.label_event_type_anniversary, R.color.off_background, 0),
	LESSON(0, R.color.calendar_bar, 0),
	HOLIDAY(0, R.color.off_background, R.drawable.ecke_feiertag),
	HOLIDAYS(0, R.color.off_background, R.drawable.ecke_ferien),
	PLACEHOLDER(0, 0, 0);
	
	private int label;
	private int color;
	private int icon;

	/**
	 * Keeps declaration order, so it returns PRIVATE, SCHOOL and ANNIVERSARY.
	 */
	public static EventType[] withLabels() {
		List types = new ArrayList();
		for (EventType type : values())
			if (type.getLabel() > 0)
				types.add(type);
		EventType[] result = new EventType[types.size()];
		types.toArray(result);
		return result;
	}

	private EventType(int label, int color, int icon) {
		this.label = label;
		this.color = color;
		this.icon = icon;
	}

	public int getLabel() {
		return label;
	}
	
	public int getColor() {
		return color;
	}

	/** corner drawable resource, 0 if none */
	public int getIcon() {
		return icon;
	}
}
