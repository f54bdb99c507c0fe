package com.drasalio.lehrerapp.students;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Absence;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.LessonSortKey;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one student's absences in a course in two sections, authorized first, then unauthorized.
 * Each section has a label row, its absences and a total row.
 */
public class AbsenceAdapter extends ItemListAdapter {
	
	protected AbsenceAdapter(Context context,
			Student student, Lesson course) {
		super(context, R.layout.item_absence);
		
		List<Absence> authorizedAbsences = new ArrayList<>();
		List<Absence> unauthorizedAbsences = new ArrayList<>();
		// Absences where isOnTime() holds are counted as whole lessons. All others add their
		// lateness in minutes.
		int authorizedMinutesLate = 0;
		int unauthorizedMinutesLate = 0;
		int authorizedLessonsAbsent = 0;
		int unauthorizedLessonsAbsent = 0;		
		
		// For each lesson...
		for(Lesson2 lesson : (List<Lesson2>) AppUtils.sortedCopy(course.getLessons(), LessonSortKey.TIME)) {
			// ...find the absence of the current student.
			abs: for(Absence absence : lesson.getAbsences().values()) {
				// Matching is by identity, so only the very same Student instance counts.
				if(absence.getStudent() != student)
					continue;
				if(absence.isAuthorized()) {
					// We found an authorized absence.
					authorizedAbsences.add(absence);
					// Is it entirely absent or late?
					if(absence.isOnTime())
						authorizedLessonsAbsent++;
					else
						authorizedMinutesLate += absence.getLateness();
				} else {
					// We found an unauthorized absence.
					unauthorizedAbsences.add(absence);
					// Is it entirely absent or late?
					if(absence.isOnTime())
						unauthorizedLessonsAbsent++;
					else
						unauthorizedMinutesLate += absence.getLateness();
				}
				// Only the first matching absence of a lesson is taken, so each lesson adds at
				// most one entry.
				break abs;
			}
		}
		
		// Authorized section: label, the absences themselves and a "total" label.
		getItems().add(Absence.createAuthorization(true));
		// Absences keep lesson time order, because the lessons were sorted by time.
		getItems().addAll(authorizedAbsences);
		// Example: two whole-lesson absences plus 10 and 5 minutes late give createLateness(2,
		// 15).
		getItems().add(Absence.createLateness(
				authorizedLessonsAbsent,
				authorizedMinutesLate));
		
		// Unauthorized section: label, the absences themselves and a "total" label.
		getItems().add(Absence.createAuthorization(false));
		getItems().addAll(unauthorizedAbsences);
		getItems().add(Absence.createLateness(
				unauthorizedLessonsAbsent,
				unauthorizedMinutesLate));
		
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View view, int position, Object item) {
		bindAbsenceView(view, position, (Absence) item);
	}
	
	/**
	 * Heading items are header rows: lateness 0 marks a section label and a negative lateness marks
	 * a total row. Other items are real absences.
	 */
	protected void bindAbsenceView(View view, int position, Absence absence) {
		boolean type = absence.isHeading() && absence.getLateness() == 0;
		boolean total = absence.isHeading() && absence.getLateness() < 0;
		
		view.findViewById(R.id.RlAbsence).setVisibility(absence.isHeading() ?
			View.GONE:
			View.VISIBLE);
		
		view.findViewById(R.id.LlType).setVisibility(type ?
			View.VISIBLE :
			View.GONE);
		
		view.findViewById(R.id.LlTotalAbsence).setVisibility(total ?
			View.VISIBLE :
			View.GONE);
		
		if(absence.isHeading()) {
			if(type)
				((TextView) view.findViewById(R.id.TvType))
					.setText(absence.getTag());
			else if(total)
				((TextView) view.findViewById(R.id.TvTotalAbsence))
					.setText(absence.getTag());
			view.setBackgroundResource(0);
		} else {
			// An absence row always follows at least its section label, so position - 1 exists.
			// The divider appears only between two consecutive absence rows.
			Absence prev = (Absence) getItem(position - 1);
			view.findViewById(R.id.VAbsenceDivider).setVisibility(!prev.isHeading() ?
					View.VISIBLE: View.GONE);
			((TextView) view.findViewById(R.id.TvTime))
				.setText(absence.getLesson().getDisplayTitle());
			((TextView) view.findViewById(R.id.TvAbsence)).setText(
					absence.getLateness() == 0 ? getContext().getString(R.string.label_fully_absent) :
					absence.getLateness() + " min");
		}
	}
	
}
