/*
 * Models a school grade as an entity whose tag is the name read from JSON.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.rest.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade extends Entity {

	public static Grade fromJson(JSONObject json) throws JSONException {
		return new Grade(JsonKey.ID.readString(json), JsonKey.NAME.readString(json));
	}

	public Grade(String id, String name) {
		super(id, name);
	}
}
