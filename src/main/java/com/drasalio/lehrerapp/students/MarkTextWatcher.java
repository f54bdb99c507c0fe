/*
 * Copies every text change of a mark field into its Mark as the new value. The first change of a
 * mark without an id gives it a temporary id and adds it to the lesson; after that it has an id,
 * so it is not added again.
 */
package com.drasalio.lehrerapp.students;

import android.text.Editable;
import android.text.TextWatcher;

import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.Mark;

public class MarkTextWatcher implements TextWatcher {
	
	private Mark mark;
	private Lesson2 lesson;
	
	public MarkTextWatcher(Mark mark, Lesson2 lesson) {
		this.mark = mark;
		this.lesson = lesson;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mark.setValue(s.toString());
		if(mark.getId() == null) {
			mark.assignTemporaryId();
			lesson.addMark(mark);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
}
