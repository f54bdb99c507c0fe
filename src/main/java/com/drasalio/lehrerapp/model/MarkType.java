/*
 * Builds a tree of mark types from JSON, where each type may hold an array of child types that
 * link back to their parent. Each type also keeps a weighting for each Lesson, and a lesson with
 * no weighting set reads as 0.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.rest.JsonKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A type of marks
 */

public class MarkType extends Entity {
    
    private MarkType[] children;
    private MarkType parent;
    private Map weightings=new HashMap();

    public static MarkType fromJson(JSONObject json) throws JSONException {
        MarkType markType=new MarkType(JsonKey.ID.readString(json), JsonKey.NAME.readString(json));
        // The children key is optional, and without it children stays null rather than an empty
        // array, so callers must check for null.
        if (json.has(JsonKey.CHILDREN.toString())) {
            JSONArray array=JsonKey.CHILDREN.readArray(json);
            markType.setChildren(new MarkType[array.length()]);
            for (int i=0; i<array.length(); ++i) {
                // Recursion parses each nested type the same way, so the tree may be any depth.
                MarkType child=fromJson(JsonKey.MARK_TYPE.readObjectAt(array, i));
                child.setParent(markType);
                markType.getChildren()[i]=child;
            }
        }
        return markType;
    }
    
    public MarkType(String id, String name) {
        super(id, name);
    }

    public MarkType[] getChildren() {
        return children;
    }

    public void setChildren(MarkType... children) {
        this.children=children;
    }

    public MarkType getParent() {
        return parent;
    }

    public void setParent(MarkType parent) {
        this.parent=parent;
    }

    public int getWeighting(Lesson lesson) {
        Integer i=(Integer) weightings.get(lesson);
        // Weightings are keyed by the Lesson object, and the raw map needs the Integer cast when
        // reading.
        return i==null ? 0 : i;
    }
    
    public void setWeighting(Lesson lesson, int weighting) {
        weightings.put(lesson, weighting);
    }
}
