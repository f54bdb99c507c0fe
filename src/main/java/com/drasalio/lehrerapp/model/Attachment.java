/*
 * Models a file attached to a Lesson2, read from and written to JSON through JsonKey. The file
 * name is kept as the entity tag. The stored source is turned into a download URI under the
 * current user's upload folder, and toJson sends that URI back as the source value.
 */
package com.drasalio.lehrerapp.model;

import android.net.Uri;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment extends Entity {
	/**
	 * Delegates to copy, so the clone shares the same Lesson2 reference.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Keeps up to three fraction digits with no trailing zeros, so a size of 1536 becomes 1.5
	 * after the division by 1024.
	 */
	private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.###");
	
	private Lesson2 lesson;
	private int size;
	private String source;
	
	public static Attachment fromJson(Lesson2 lesson, JSONObject json) throws JSONException {
		return new Attachment(JsonKey.ID.readString(json), lesson, JsonKey.FILE_NAME.readString(json), JsonKey.SIZE.readInt(json), JsonKey.SOURCE.readString(json));
	}
	
	public Attachment(String id, Lesson2 lesson, String fileName, int size, String source) {
		super(id, fileName);
		setLesson(lesson);
		setSize(size);
		setSource(source);
	}
	
	public Attachment copy() {
		return new Attachment(getId(), getLesson(), getTag(), size, source);
	}
	
	public Lesson2 getLesson() {
		return lesson;
	}

	public void setLesson(Lesson2 lesson) {
		this.lesson = lesson;
	}

	public String getSizeText() {
		return AppUtils.getResources().getString(R.string.label_file_size) + " " + SIZE_FORMAT.format(size * 1D / 1024D);
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Everything up to the last slash is stripped from source, so a full URL reduces to its file
	 * name. The user id goes into the path. A null source throws here.
	 */
	public Uri getUri() {
		return Uri.parse("https://www.app-host.example/user_upload/" + ModelRepository.getUserId() + "/" + source.replaceFirst(".*/", ""));
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	public JSONObject toJson() {
		JSONObject json = toKeyJson();
		JsonKey.FILE_NAME.putValue(json, getTag());
		// The full URI is written rather than the stored source, and getUri reduces such a value
		// back to its file name after a round trip through fromJson.
		JsonKey.SOURCE.putValue(json, getUri().toString());
		JsonKey.SIZE.putValue(json, size);
		return JsonKey.FILE.createJson(json);
	}
}
