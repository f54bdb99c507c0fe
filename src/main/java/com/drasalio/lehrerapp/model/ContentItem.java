/*
 * Content item entity with an id, its name kept as the Entity tag with '#' removed, and a
 * modification time in epoch milliseconds.
 */
package com.drasalio.lehrerapp.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.rest.JsonKey;

/**
 * Model class for content items.
 *
 */
public class ContentItem extends Entity {

    /**
     * Reads ID, NAME and the CONTENT_MODIFIED date, and turns that date into milliseconds with
     * getTimeInMillis.
     */
    public static ContentItem fromJson(JSONObject content) throws JSONException {
        return new ContentItem(
                JsonKey.ID.readString(content),
                JsonKey.NAME.readString(content),
                JsonKey.CONTENT_MODIFIED.readDate(content).getTimeInMillis()
        );
    }

    /**
     * Settable after construction, unlike the Entity constructor arguments.
     */
    private long modifiedTime;

    public ContentItem(String id, String name, long modifiedTime) {
        super(id, name);
        this.modifiedTime = modifiedTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

}
