package com.drasalio.lehrerapp.model;

import java.util.Calendar;

import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base entity class for all data. Provides means for constructing JSONs based on
 * entity keys and relevant sync information.
 *
 */
public class Entity {

    private String id;
    private String temporaryId;
    private String tag;
    private String changeLabel;
    private Calendar updateTime;
    private boolean heading;

    public Entity(String id, String tag) {
        setId(id);
        setTag(tag);
    }

    public Entity(String[] keyInfo) {
        // keyInfo needs at least four entries: id, tag, change label and update time in milliseconds.
        this(keyInfo[0], keyInfo[1]);
        setChangeLabel(keyInfo[2]);
        // setChangeLabel must run first, because it is what creates the updateTime calendar this line
        // writes to.
        this.updateTime.setTimeInMillis(Long.parseLong(keyInfo[3]));
    }

    public boolean isLocal() {
        // A null id or an id with the "_" prefix from newTemporaryId means the server has not
        // assigned one yet.
        return getId() == null || getId().startsWith(String.valueOf('_'));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEffectiveId() {
        return getId() != null ? getId() : temporaryId;
    }

    public void assignTemporaryId() {
        setId(newTemporaryId());
        // The id and temporaryId share one value, so isLocal stays true until a server id replaces
        // it.
        temporaryId = getId();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        // Every '#' is removed, so "7#b" is stored as "7b".
        this.tag = tag == null ? null : tag.replace(String.valueOf('#'), "");
    }

    public String getChangeLabel() {
        return changeLabel;
    }

    public Calendar getUpdateTime() {
        return updateTime;
    }

    public void setChangeLabel(String changeLabel) {
        this.changeLabel = changeLabel;
        // Each label change also resets the update time to now.
        this.updateTime = Calendar.getInstance();
    }

    public boolean isHeading() {
        return heading;
    }

    protected final void markAsHeading() {
        this.heading = true;
    }

    protected final JSONObject toKeyJson() {
        JSONObject json = new JSONObject();
        if (isLocal()) {
            if (temporaryId == null) {
                // The id is generated once and kept, so repeated key JSONs for the same unsaved
                // entity carry the same id.
                temporaryId = newTemporaryId();
            }
            JsonKey.ID.putValue(json, getEffectiveId());
        }
        else {
            JsonKey.ID.putValue(json, getId());
        }
        return json;
    }

    protected final JSONObject toUserJson() {
        JSONObject json = toKeyJson();
        JsonKey.USER_ID.putValue(json, Integer.valueOf(ModelRepository.getUserId()));
        return json;
    }

    protected final JSONObject toTermJson() {
        JSONObject json = toUserJson();
        JsonKey.TERM_ID.putValue(json, ModelRepository.getCurrentTerm().getId());
        return json;
    }

    protected final JSONObject buildNestedJson(JsonKey outerKey, JsonKey innerKey,
            JSONObject nested, boolean withSyncRequest) {
        // Produces {outerKey: [{innerKey: nested}]}. With withSyncRequest the outer object is
        // based on the sync request instead of an empty object.
        return outerKey.putValue(withSyncRequest ? ModelRepository.buildSyncRequest() : new JSONObject(),
                new JSONArray().put(innerKey.putValue(new JSONObject(), nested)));
    }

    protected final JSONObject buildJson(JsonKey key, JSONObject value, boolean withSyncRequest) {
        return key.putValue(withSyncRequest ? ModelRepository.buildSyncRequest() : new JSONObject(), value);
    }

    public static String newTemporaryId() {
        // The "_" prefix is what isLocal checks for.
        return "_" + AppUtils.randomUuid();
    }

}
