/*
 * Lists students sorted by name, with a letter heading item before each run of last names starting
 * with the same letter. applyFilter narrows the student list to those whose sort key contains the
 * lower-cased query, and applyLowerCaseFilter builds the item list from it.
 */
package com.drasalio.lehrerapp.students;

import android.content.Context;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.PersonField;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.List;

public class StudentsByNameAdapter extends StudentListAdapter {
	
	private List<Student> students = AppUtils.sortedCopy(ModelRepository.getStudents(), PersonField.NAME);
	
	public StudentsByNameAdapter(Context context) {
		super(context);
		applyLowerCaseFilter(null);
	}

	@Override
	public int getLabelRes() {
		return R.string.label_students_sort_name;
	}
	
	@Override
	public void applyLowerCaseFilter(String filter) {
		// Same null guard as in the course list: the field is still null during the superclass
		// constructor.
		if(students == null)
			return;
		
		Student previous = null;
		
		for(Student student : students) {
			char sortLetter = getSortLetter(student.getLastName());
			
			// previous moves only when a heading is added, so it always holds the first student of
			// the current run. Example: Adler, Ärmel, Bauer give A, A, B, so headings appear
			// before Adler and Bauer only.
			if(previous == null ||
					sortLetter != getSortLetter(previous.getLastName())) {
				getItems().add(Student.fromLetter(sortLetter));
				previous = student;
			}
			
			getItems().add(student);
		}
	}
	
	/**
	 * Expects a non-empty last name; the first letter is upper-cased and Ä, Ö and Ü fold into A, O
	 * and U.
	 */
	private char getSortLetter(String lastName) {
		char c = lastName.toUpperCase().charAt(0);
		switch(c) {
			case 'Ä':
				c = 'A';
				break;
			case 'Ö':
				c = 'O';
				break;
			case 'Ü':
				c = 'U';
				break;
		}
		return c;
	}
	
	@Override
	protected void applyFilter(CharSequence query) {
		students.clear();
		for(Student student : (List<Student>) AppUtils.sortedCopy(ModelRepository.getStudents(), PersonField.NAME))
			if(query == null ||
					query.length() == 0 ||
					student.getSortKey().contains(query.toString().toLowerCase()))
				students.add(student);
	}
	
}
