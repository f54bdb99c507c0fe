/*
 * Student entity that keeps personal and contact fields, builds itself from server JSON and writes
 * itself back into request JSON. Every constructor path runs populate, which sets the Entity tag
 * to "first last" and caches the lowercased "last, first" as the sort key. The image field holds
 * either a short name appended to a media base URL or longer Base64 data. Image display,
 * prefetching and the JSON image object all branch on which of the two it is. Request builders
 * wrap the student JSON in a STUDENTS/STUDENT array, or in a COURSE request that adds or removes
 * the student.
 */
package com.drasalio.lehrerapp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for students. Provides data fields and maps between JSON values
 * and object values.
 *
 */
public class Student extends Entity implements Cloneable {

    private String lastName;
    private String firstName;
    /**
     * Computed only in populate, so later calls to setLastName or setFirstName leave it stale.
     */
    private String sortKey;
    private String note;
    /**
     * Below 100 characters this is treated as a name under the media URL; from 100 characters on
     * it is treated as Base64 image data.
     */
    private String image;
    private String thumbnail;
    private String email;
    private String street;
    private String zip;
    private String city;
    private String phone;
    private String mobile;
    /**
     * Kept at midnight by setBirthday.
     */
    private Calendar birthday;
    private Gender gender;

    @Override
    public Object clone() {
        // Delegates to copy, so a clone gets its own birthday calendar. Change label, update time and
        // heading flag are not carried over.
        return copy();
    }

    /**
     * Example: fromLastName("K") gives tag " K" with a leading space, full name "K" and sort key
     * "k". Every other field is null, gender included.
     */
    public static Student fromLastName(String lastName) {
        // An empty first name makes the full name just the last name. The entry is marked as a
        // heading at once.
        Student student = new Student(null, lastName, "", null, null, null, null, null, null, null, null, null, null,
                null);
        student.markAsHeading();
        return student;
    }

    /**
     * Example: 'b' becomes a heading with last name "B" and sort key "b".
     */
    public static Student fromLetter(char ch) {
        return fromLastName(String.valueOf(ch).toUpperCase());
    }

    /**
     * The thumbnail is passed as null and then derived by normalizeThumbnail, so the JSON must
     * carry a non-null image.
     */
    public static Student fromJson(JSONObject json) throws JSONException {
        return new Student(
                JsonKey.ID.readString(json),
                JsonKey.LAST_NAME.readString(json),
                JsonKey.FIRST_NAME.readString(json),
                JsonKey.NOTE.readString(json),
                JsonKey.IMAGE.readString(json),
                // use the generated thumbnail
                null,
                JsonKey.EMAIL.readString(json),
                JsonKey.STREET.readString(json) + " " + JsonKey.STREET_NUMBER.readString(json),
                JsonKey.ZIP.readString(json),
                JsonKey.CITY.readString(json),
                JsonKey.PHONE.readString(json),
                JsonKey.MOBILE.readString(json),
                JsonKey.BIRTHDAY.readDate(json),
                Gender.values()[JsonKey.GENDER.readInt(json)]
        ).normalizeThumbnail();
    }

    /**
     * Id, tag, names and sort key stay null; only the gender is set.
     */
    public Student() {
        super(null, null);
        setGender(Gender.UNDEFINED);
    }

    public Student(String id, String lastName, String firstName, String note, String image, String thumbnail,
            String email, String street, String zip, String city, String phone, String mobile,
            Calendar birthday, Gender gender) {
        // The tag passed here is set again by populate.
        super(id, firstName + " " + lastName);
        populate(lastName, firstName, note, image, thumbnail, email, street, zip, city, phone, mobile, birthday,
                gender);
    }

    /**
     * Change label, update time, temporary id and heading flag are not carried over, and the
     * thumbnail is taken as it stands rather than derived again.
     */
    public Student copy() {
        return new Student(getId(), getLastName(), getFirstName(), getNote(), getImage(), getThumbnail(), getEmail(),
                getStreet(), getZip(), getCity(), getPhone(), getMobile(),
                getBirthday() == null ? null : AppUtils.copyCalendar(getBirthday()),
                getGender());
    }

    /**
     * The names must be set before sortKey, because getFullName reads them. A null birthday is
     * ignored by setBirthday and keeps the old value, while any other null argument overwrites its
     * field.
     */
    public void populate(String lastName, String firstName, String note, String image, String thumbnail, String email,
            String street, String zip, String city, String phone, String mobile, Calendar birthday, Gender gender) {
        setTag(firstName + " " + lastName);
        setLastName(lastName);
        setFirstName(firstName);
        sortKey = getFullName().toLowerCase();
        setNote(note);
        setImage(image);
        setThumbnail(thumbnail);
        setEmail(email);
        setStreet(street);
        setZip(zip);
        setCity(city);
        setPhone(phone);
        setMobile(mobile);
        setBirthday(birthday);
        setGender(gender);
    }

    /**
     * Example: last name "Meier" with first name "Anna" gives "Meier, Anna"; a null or empty first
     * name gives just "Meier".
     */
    public String getFullName() {
        String fullName = getLastName();
        if (getFirstName() != null && !getFirstName().isEmpty()) {
            fullName += ", " + getFirstName();
        }
        return fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Every "." in the image is replaced, so "abc.jpg" gives "abc-52.jpg" and "a.b.jpg" gives
     * "a-52.b-52.jpg". Any existing thumbnail is overwritten, and a null image throws
     * NullPointerException.
     */
    public Student normalizeThumbnail() {
        thumbnail = image.replace(".", "-52.");
        return this;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Example: "Main St 12, 12345 Springfield". Java string concatenation renders null parts as
     * "null".
     */
    public String getFullAddress() {
        return getStreet() + ", " + getZip() + " " + getCity();
    }

    public Calendar getBirthday() {
        return birthday;
    }

    /**
     * Mutates the given calendar in place. Null is ignored, so a birthday can't be cleared through
     * this setter.
     */
    public void setBirthday(Calendar birthday) {
        if (birthday != null) {
            birthday.set(Calendar.HOUR_OF_DAY, 0);
            birthday.set(Calendar.MINUTE, 0);
            birthday.set(Calendar.SECOND, 0);
            birthday.set(Calendar.MILLISECOND, 0);
            this.birthday = birthday;
        }
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Relies on an unchecked cast of the course collection to Lesson. A lesson is kept when its
     * student map has this student's id, and the list follows the iteration order of getCourses.
     */
    public List<Lesson> getClassrooms() {
        List classrooms = new ArrayList<>();
        for (Lesson lesson : (Collection<Lesson>) ModelRepository.getCourses()) {
            if (lesson.getStudents().containsKey(getId())) {
                classrooms.add(lesson);
            }
        }
        return classrooms;
    }

    /**
     * Example: with multiLine and three classes the tags go on separate lines; four classes give
     * "5a, 6b, 7c, 8d". No classes give "".
     */
    public String getClassroomNames(boolean multiLine) {
        List<Lesson> classrooms = getClassrooms();
        String result = "";
        String delimiter = multiLine && classrooms.size() <= 3 ? "\n" : ", ";
        for (Lesson course : classrooms) {
            if (result.length() > 0) {
                result += delimiter;
            }
            result += course.getTag();
        }
        return result;
    }

    /**
     * Thumbnail path, with the gender icon as placeholder and as fallback. Returns true only when
     * an image URL or embedded data exists.
     */
    public boolean loadImage(Context context, ImageView view) {
        boolean embedded = true;
        if (!showImage(context, view, getGender().getIconResId(), false)) {
            embedded = false;
            view.setImageResource(getGender().getIconResId());
        }
        return embedded;
    }

    /**
     * Full-size path: the fallback is the nopic_ph drawable scaled to the screen width.
     */
    public boolean loadImageOrPlaceholder(Context context, ImageView view) {
        boolean embedded = true;
        if (!showImage(context, view, R.drawable.nopic_ph, true)) {
            embedded = false;
            view.setImageBitmap(AppUtils.scaleToScreenWidth(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic_ph), context));
        }
        return embedded;
    }

    /**
     * The URL branch hands the load to AppUtils and returns true whatever the download later does.
     * The embedded branch decodes the Base64 image or thumbnail straight into the view.
     */
    private boolean showImage(Context context, ImageView view, int placeholderId, boolean fullSize) {
        boolean embedded = false;
        if (hasImageUrl()) {
            if (fullSize) {
                // The media base URL comes from the lehrerapp.media.url system property, with a
                // default when the property is unset.
                AppUtils.loadImage(System.getProperty("lehrerapp.media.url", "https://www.school-planner.example/media/students/") + getImage(), context, view,
                        placeholderId);
            }
            else {
                AppUtils.loadCachedImage(System.getProperty("lehrerapp.media.url", "https://www.school-planner.example/media/students/") + getThumbnail(),
                        context, view, placeholderId);
            }
            embedded = true;
        }
        else if (hasEmbeddedImage()) {
            String encoded = fullSize ? getImage() : getThumbnail();
            // Base64.DEFAULT accepts line breaks in the encoded text.
            byte[] imageBytes = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            view.setImageBitmap(fullSize ? AppUtils.scaleToScreenWidth(bitmap, context) : bitmap);
            embedded = true;
        }
        return embedded;
    }

    /**
     * Uses Picasso's fetch to load each non-null image and thumbnail into its cache without
     * showing them.
     */
    public void cacheImages(Context context) {
        if (getImage() != null) {
            prefetchImage(System.getProperty("lehrerapp.media.url", "https://www.school-planner.example/media/students/") + getImage(), context);
        }
        if (getThumbnail() != null) {
            prefetchImage(System.getProperty("lehrerapp.media.url", "https://www.school-planner.example/media/students/") + getThumbnail(), context);
        }
    }

    private void prefetchImage(String uri, Context context) {
        com.squareup.picasso.Picasso.with(context).load(uri).fetch();
    }

    /**
     * Lengths 1 to 99 count as a URL name and 100 or more as embedded data; an empty string counts
     * as neither.
     */
    public boolean hasImageUrl() {
        return getImage() != null && getImage().length() > 0 && getImage().length() < 100;
    }

    public boolean hasEmbeddedImage() {
        return getImage() != null && getImage().length() >= 100;
    }

    /**
     * Starts from toUserJson, which holds the key and user id; for a local student toKeyJson
     * creates a temporary id first. The street must be non-null for the split below.
     */
    public JSONObject toStudentJson() {
        JSONObject json = toUserJson();
        JsonKey.LAST_NAME.putValue(json, getLastName());
        JsonKey.FIRST_NAME.putValue(json, getFirstName());
        JsonKey.EMAIL.putValue(json, getEmail());
        // Cuts everything from the first digit on: "Hauptstr. 5a" gives "Hauptstr.".
        JsonKey.STREET.putValue(json, getStreet().replaceFirst("[0-9].*", "").trim());
        // Drops the leading non-digits: "Hauptstr. 5a" gives "5a". A street without digits gives
        // "".
        JsonKey.STREET_NUMBER.putValue(json, getStreet().replaceFirst("[^0-9]*", "").trim());
        JsonKey.ZIP.putValue(json, getZip());
        JsonKey.CITY.putValue(json, getCity());
        JsonKey.PHONE.putValue(json, getPhone());
        JsonKey.MOBILE.putValue(json, getMobile());
        JsonKey.BIRTHDAY.putValue(json, AppUtils.formatIsoDate(getBirthday()));
        // The ordinal is the inverse of the lookup in fromJson.
        JsonKey.GENDER.putValue(json, getGender().ordinal());
        boolean url = hasImageUrl();
        // Gives {type, value}: a URL is sent as is, and embedded data gets a JPEG data-URI prefix.
        // No image at all is sent as empty data, like a removed photo.
        JsonKey.IMAGE.putValue(json, JsonKey.VALUE.putValue(
                JsonKey.TYPE.createJson(url ? JsonKey.URL.toString() : JsonKey.IMAGE.toString()),
                url ? getImage() : "data:image/jpg;base64," + (getImage() == null ? "" : getImage())));
        JsonKey.NOTE.putValue(json, getNote());
        return json;
    }

    /**
     * Replaces the image object that toStudentJson built with the raw image string, and stamps it
     * with the students' modification time from AppUtils.
     */
    public JSONObject toSyncJson() {
        JSONObject json = toStudentJson();
        JsonKey.IMAGE.putValue(json, getImage());
        JsonKey.MODIFIED.putValue(json, AppUtils.formatTimestamp(AppUtils.getStudentsModified()));
        return json;
    }

    /**
     * Same result as toStudentsRequest.
     */
    public String toRequestString() {
        return toStudentsRequest();
    }

    /**
     * Gives {STUDENTS: [{STUDENT: student JSON}]} on an empty object, with no sync request fields.
     */
    public String toStudentsRequest() {
        return buildNestedJson(JsonKey.STUDENTS, JsonKey.STUDENT, toStudentJson(), false).toString();
    }

    /**
     * The same nesting, but with only the student key, so the server can identify the student.
     */
    public String toKeysRequest() {
        return buildNestedJson(JsonKey.STUDENTS, JsonKey.STUDENT, toKeyJson(), false).toString();
    }

    public String buildAddRequest(Lesson course) {
        return buildModifyRequest(course, JsonKey.ADD);
    }

    public String buildRemoveRequest(Lesson course) {
        return buildModifyRequest(course, JsonKey.REMOVE);
    }

    /**
     * Gives {COURSE: {course keys, STUDENTS: [{STUDENT: {id, MODE: action}}]}}, merged into the
     * sync request object.
     */
    private String buildModifyRequest(Lesson course, JsonKey action) {
        JSONObject markedStudent = JsonKey.MODE.putValue(toKeyJson(), action.toString());
        JSONObject studentsList = JsonKey.STUDENTS.putValue(course.toKeyJson(),
                new JSONArray().put(JsonKey.STUDENT.putValue(new JSONObject(), markedStudent)));
        return buildJson(JsonKey.COURSE, studentsList, true).toString();
    }
}
