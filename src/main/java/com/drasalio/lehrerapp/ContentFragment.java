/*
 * Registry of screens. Each constant ties a Screen subclass to its layout, title and menu
 * resources, and createScreen builds a new instance by reflection. MainActivity uses createScreen
 * to show a section's root, and screens such as CalendarNotesScreen use it to push their children.
 * getParentItem encodes the Up hierarchy as a tree that lies up to four levels below the section
 * roots.
 */
package com.drasalio.lehrerapp;

import com.drasalio.lehrerapp.calendar.CalendarNotesScreen;
import com.drasalio.lehrerapp.calendar.CalendarPlanEventScreen;
import com.drasalio.lehrerapp.calendar.CalendarPlanNoteScreen;
import com.drasalio.lehrerapp.calendar.CalendarScreen2;
import com.drasalio.lehrerapp.calendar.CalendarWeekScreen;
import com.drasalio.lehrerapp.calendar.DayScreen;
import com.drasalio.lehrerapp.calendar.EventDetailScreen;
import com.drasalio.lehrerapp.calendar.MonthScreen;
import com.drasalio.lehrerapp.courses.AttendanceScreen;
import com.drasalio.lehrerapp.courses.CourseDetailsScreen;
import com.drasalio.lehrerapp.courses.FilesScreen;
import com.drasalio.lehrerapp.courses.LessonEditScreen;
import com.drasalio.lehrerapp.courses.LessonScreen;
import com.drasalio.lehrerapp.courses.LessonsScreen;
import com.drasalio.lehrerapp.courses.MarkOverviewScreen;
import com.drasalio.lehrerapp.courses.MarksScreen;
import com.drasalio.lehrerapp.courses.ScheduleScreen;
import com.drasalio.lehrerapp.news.NewsDetailsScreen;
import com.drasalio.lehrerapp.news.NewsScreen;
import com.drasalio.lehrerapp.settings.SettingsScreen;
import com.drasalio.lehrerapp.settings.SyncScreen;
import com.drasalio.lehrerapp.settings2.GeneralScreen;
import com.drasalio.lehrerapp.settings2.ImprintScreen;
import com.drasalio.lehrerapp.settings2.NotificationsScreen;
import com.drasalio.lehrerapp.students.AbsenceCourseScreen;
import com.drasalio.lehrerapp.students.EditAbsenceScreen;
import com.drasalio.lehrerapp.students.EditStudentScreen;
import com.drasalio.lehrerapp.students.MarksCourseScreen;
import com.drasalio.lehrerapp.students.StudentAbsencesScreen;
import com.drasalio.lehrerapp.students.StudentDetailsScreen;
import com.drasalio.lehrerapp.students.StudentMarksScreen;
import com.drasalio.lehrerapp.students.StudentMarksScreen2;
import com.drasalio.lehrerapp.students.StudentsScreen;

/**
 * Every screen of the app: its class, layout, action-bar title (0 keeps the current one) and
 * menu (0 leaves the menu alone, -1 means none of its own). The names of the five sections equal
 * those of MenuSection.
 */
public enum ContentFragment {
	/**
	 * A section root with its own title and its own menu.
	 */
	CALENDAR(CalendarScreen2.class, R.layout.screen_calendar, R.string.menu_calendar, R.menu.calendar),
	/**
	 * The three calendar pages share one pager layout. They are the only entries whose menu is 0,
	 * so they leave both the title and the menu as they are.
	 */
	CALENDAR_DAY(DayScreen.class, R.layout.screen_calendar_pager, 0, 0),
	CALENDAR_WEEK(CalendarWeekScreen.class, R.layout.screen_calendar_pager, 0, 0),
	CALENDAR_MONTH(MonthScreen.class, R.layout.screen_calendar_pager, 0, 0),
	CALENDAR_EVENT(EventDetailScreen.class, R.layout.screen_calendar_event, 0, R.menu.edit_remove),
	CALENDAR_PLAN_EVENT(CalendarPlanEventScreen.class, R.layout.screen_calendar_plan_event, 0, R.menu.save),
	CALENDAR_NOTES(CalendarNotesScreen.class, R.layout.screen_calendar_notes, 0, R.menu.calendar_notes),
	CALENDAR_PLAN_NOTE(CalendarPlanNoteScreen.class, R.layout.screen_calendar_plan_note, 0, R.menu.save),
	/**
	 * SCHEDULE and most of its child screens use -1, so they show no menu items of their own.
	 */
	SCHEDULE(ScheduleScreen.class, R.layout.screen_schedule, R.string.menu_schedule, -1),
	SCHEDULE_COURSE(CourseDetailsScreen.class, R.layout.screen_schedule_course, 0, -1),
	SCHEDULE_LESSONS(LessonsScreen.class, R.layout.screen_schedule_lessons, 0, R.menu.schedule_lessons),
	/**
	 * SCHEDULE_LESSON sets the section title again, as do STUDENTS_DETAILS, STUDENTS_MARK and
	 * STUDENTS_ABSENCE. Most other child screens keep whatever title is current.
	 */
	SCHEDULE_LESSON(LessonScreen.class, R.layout.screen_schedule_lesson, R.string.menu_schedule, R.menu.edit_remove),
	SCHEDULE_PLAN_LESSON(LessonEditScreen.class, R.layout.screen_schedule_plan_lesson, 0, R.menu.save),
	SCHEDULE_ATTENDANCE(AttendanceScreen.class, R.layout.screen_schedule_attendance, 0, R.menu.save),
	SCHEDULE_MARK_OVERVIEW(MarkOverviewScreen.class, R.layout.screen_schedule_mark_overview, 0, -1),
	SCHEDULE_MARKS(MarksScreen.class, R.layout.screen_schedule_marks, 0, R.menu.save),
	SCHEDULE_FILES(FilesScreen.class, R.layout.screen_schedule_files, 0, -1),
	STUDENTS(StudentsScreen.class, R.layout.screen_students, R.string.menu_students, R.menu.students),
	STUDENTS_DETAILS(StudentDetailsScreen.class, R.layout.screen_students_details, R.string.menu_students, R.menu.edit_remove),
	STUDENTS_EDIT(EditStudentScreen.class, R.layout.screen_students_edit, 0, R.menu.save),
	/**
	 * These two entries share one layout but differ in class, so the layout alone does not
	 * identify a screen.
	 */
	STUDENTS_COURSE_MARKS(MarksCourseScreen.class, R.layout.screen_students_course_choice, 0, -1),
	STUDENTS_COURSE_ABSENCES(AbsenceCourseScreen.class, R.layout.screen_students_course_choice, 0, -1),
	STUDENTS_MARKS(StudentMarksScreen2.class, R.layout.screen_students_marks, 0, R.menu.students_marks),
	STUDENTS_MARK(StudentMarksScreen.class, R.layout.screen_students_mark, R.string.menu_students, R.menu.save_remove),
	STUDENTS_ABSENCES(StudentAbsencesScreen.class, R.layout.screen_students_absences, 0, R.menu.students_absences),
	STUDENTS_ABSENCE(EditAbsenceScreen.class, R.layout.screen_students_absence, R.string.menu_students, R.menu.save_remove),
	SETTINGS(SettingsScreen.class, R.layout.screen_settings, R.string.menu_settings, R.menu.settings),
	SETTINGS_SYNC(SyncScreen.class, R.layout.screen_settings_sync, 0, -1),
	GENERAL(GeneralScreen.class, R.layout.screen_general, R.string.menu_general, -1),
	GENERAL_NOTIFICATIONS(NotificationsScreen.class, R.layout.screen_general_notifications, 0, -1),
	GENERAL_IMPRINT(ImprintScreen.class, R.layout.screen_general_imprint, 0, -1),
	/**
	 * NEWS is what MainActivity.onNavigationButtonClicked opens. Its title comes from a title
	 * string rather than a menu string.
	 */
	NEWS(NewsScreen.class, R.layout.screen_news, R.string.title_news, -1),
	NEWS_DETAILS(NewsDetailsScreen.class, R.layout.screen_news_details, 0, -1);

	/**
	 * Needs a no-argument constructor that reflection can call, because createScreen instantiates
	 * it with newInstance.
	 */
	private final Class<? extends Screen> screenClass;
	private final int layoutRes;
	private final int titleRes;
	private final int menuRes;

	private ContentFragment(Class<? extends Screen> screenClass, int layoutRes, int titleRes, int menuRes) {
		this.screenClass = screenClass;
		this.layoutRes = layoutRes;
		this.titleRes = titleRes;
		this.menuRes = menuRes;
	}

	public Screen createScreen() {
		try {
			// Each call builds a new Screen object; no instance is cached here.
			return screenClass.newInstance();
		} catch (Exception e) {
			// Any reflection failure becomes an unchecked exception, such as a missing accessible
			// no-argument constructor or an exception thrown inside the constructor. A bad entry
			// therefore fails at its first createScreen call, and callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The screen that Up leads to; null for the roots of the sections and the calendar's pages.
	 */
	public ContentFragment getParentItem() {
		// Example chain: STUDENTS_MARK goes up to STUDENTS_MARKS, then STUDENTS_COURSE_MARKS, then
		// STUDENTS_DETAILS, then STUDENTS, whose default case ends the chain with null.
		switch (this) {
			case CALENDAR_EVENT:
			case CALENDAR_NOTES:
				return CALENDAR;
			// Up from planning an event returns to that event's detail screen, not straight to the
			// calendar.
			case CALENDAR_PLAN_EVENT:
				return CALENDAR_EVENT;
			case CALENDAR_PLAN_NOTE:
				return CALENDAR_NOTES;
			case SCHEDULE_COURSE:
				return SCHEDULE;
			case SCHEDULE_LESSONS:
			case SCHEDULE_ATTENDANCE:
			case SCHEDULE_MARK_OVERVIEW:
				return SCHEDULE_COURSE;
			case SCHEDULE_LESSON:
				return SCHEDULE_LESSONS;
			// The files screen sits under a single lesson, not under the course, so Up from the
			// files returns to that lesson.
			case SCHEDULE_PLAN_LESSON:
			case SCHEDULE_FILES:
				return SCHEDULE_LESSON;
			case SCHEDULE_MARKS:
				return SCHEDULE_MARK_OVERVIEW;
			case STUDENTS_DETAILS:
				return STUDENTS;
			case STUDENTS_EDIT:
			case STUDENTS_COURSE_MARKS:
			case STUDENTS_COURSE_ABSENCES:
				return STUDENTS_DETAILS;
			case STUDENTS_MARKS:
				return STUDENTS_COURSE_MARKS;
			case STUDENTS_MARK:
				return STUDENTS_MARKS;
			case STUDENTS_ABSENCES:
				return STUDENTS_COURSE_ABSENCES;
			case STUDENTS_ABSENCE:
				return STUDENTS_ABSENCES;
			case SETTINGS_SYNC:
				return SETTINGS;
			case GENERAL_NOTIFICATIONS:
			case GENERAL_IMPRINT:
				return GENERAL;
			case NEWS_DETAILS:
				return NEWS;
			// Reached by every section root, by the three calendar pages, and by any new constant
			// that gets no case here.
			default:
				return null;
		}
	}

	public int getTitleRes() {
		return titleRes;
	}

	/**
	 * May return 0 or -1 instead of a resource id. Callers must check for both before inflating
	 * anything.
	 */
	public int getMenuRes() {
		return menuRes;
	}

	public int getLayoutRes() {
		return layoutRes;
	}
}
