/*
 * Models a named time slot of the day with start and end times and a special flag, which is set
 * when the JSON TYPE equals 2. Both times are cut to whole minutes when assigned.
 */
package com.drasalio.lehrerapp.model;

import java.util.Calendar;

import com.drasalio.lehrerapp.rest.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlot extends Entity {
	
	private Calendar start;
	private Calendar end;
	private boolean special;
	
	public TimeSlot(String id, String name, Calendar start, Calendar end, boolean special) {
		super(id, name);
		setStart(start);
		setEnd(end);
		setSpecial(special);
	}
	
	public static TimeSlot fromJson(JSONObject json) throws JSONException {
		return new TimeSlot(JsonKey.ID.readString(json), JsonKey.NAME.readString(json), JsonKey.START_TIME.readDate(json), JsonKey.END_TIME.readDate(json), JsonKey.TYPE.readInt(json) == 2);
	}
	
	public Calendar getStart() {
		return start;
	}

	/**
	 * Truncates the passed Calendar in place, so the caller's instance changes too. A null
	 * argument throws here.
	 */
	public void setStart(Calendar start) {
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		this.start = start;
	}

	public Calendar getEnd() {
		return end;
	}

	/**
	 * Uses the same in-place truncation as setStart.
	 */
	public void setEnd(Calendar end) {
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		this.end = end;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}
}
