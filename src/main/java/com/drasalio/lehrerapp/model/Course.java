/*
 * Course entity: an id plus a name stored as the Entity tag, with '#' removed, read from the ID
 * and NAME keys.
 */
package com.drasalio.lehrerapp.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.JsonKey;

/**
 * Model class for courses.
 *
 */
public class Course extends Entity {

    public Course(String id, String name) {
        super(id, name);
    }

    public Course(JSONObject content) throws JSONException {
        this(JsonKey.ID.readString(content), JsonKey.NAME.readString(content));
    }

}
