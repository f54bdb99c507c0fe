package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.RemoveTask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.RemoveTask}
 * which handles deleting a student.
 */
final class LessonRemoveCallback extends RemoveTask {

    /** The student. */
    final Student student;

    /**
     * Creates a new instance of this class.
     * @param target The entity the request is about. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param modifiedData Whether the change is sent as a POST (see DataTask).
     * @param receiver The receiver to notify. May be null.
     * @param student The student.
     */
    LessonRemoveCallback(Entity target, String url, boolean modifiedData, ResultReceiver receiver, Student student) {
        super(target, url, modifiedData, receiver);
        this.student = student;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        ModelRepository.getFirstResult(response);
        return null;
    }

    @Override
    protected void onSuccess() {
        // Classrooms are read before the student leaves the repository, so the loops below still
        // know which courses to clean.
        List<Lesson> classrooms = student.getClassrooms();
        ModelRepository.students.remove(student.getId());
        ModelRepository.saveStudents();
        for(Lesson course : classrooms) {
            for(Lesson2 l : course.getLessons()) {
                Iterator<Map.Entry<String, Mark>> markIterator = l.getMarks().entrySet().iterator();
                while(markIterator.hasNext()) {
                    // Marks and absences are matched by reference with ==, not by id. Removing
                    // through the iterator avoids a ConcurrentModificationException on standard
                    // maps.
                    if(markIterator.next().getValue().getStudent() == student)
                        markIterator.remove();
                }
                Iterator<Map.Entry<String, Absence>> absenceIterator = l.getAbsences().entrySet().iterator();
                while(absenceIterator.hasNext()) {
                    if(absenceIterator.next().getValue().getStudent() == student)
                        absenceIterator.remove();
                }
            }
            // The course's own student map is cleaned the same way, by reference.
            Iterator<Map.Entry<String, Student>> iterator = course.getStudents().entrySet().iterator();
            while(iterator.hasNext()) {
                if(iterator.next().getValue() == student)
                    iterator.remove();
            }
            // Each course is saved twice, once for its lessons and once for the course itself,
            // after all three maps are cleaned.
            ModelRepository.saveCourseLessons(course);
            ModelRepository.saveCourse(course);
        }
    }
}
