/*
 * Provides the form for creating or editing a single calendar event. loadData either fills the
 * fields from an existing event, which is edited as a copy, or builds a new one that starts at the
 * screen's date (or now) and lasts one hour. Start and end live in two working calendars. A shared
 * date/time dialog edits a third copy, pickerCalendar, which EventDateListener and
 * EventTimeListener update and which the confirm button copies back while keeping end at or after
 * start. Spinner and switch callbacks adjust repeat, type, reminder and whole-day times, and
 * saving sends an update or create request to ModelRepository.
 */
package com.drasalio.lehrerapp.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.EventType;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.RepeatType;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.OnSwitchListener;
import com.drasalio.lehrerapp.util.Switch;

import java.util.Calendar;

public class CalendarPlanEventScreen extends Screen implements DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener, OnSwitchListener {

	@Override
	public final ContentFragment getScreenId() {
		return ContentFragment.CALENDAR_PLAN_EVENT;
	}

	@Override
	protected final ContentFragment getParentItem() {
		// When an existing event is being edited, navigation goes to the default parent, and
		// onBeforeNavigateUp hands that parent the edited event; a new event returns to the
		// calendar instead.
		return isEditing && event != null ? super.getParentItem() : ContentFragment.CALENDAR;
	}

	@Override
	protected final void onBeforeNavigateUp(final Screen parentScreen) {
		if (isEditing && event != null) parentScreen.withData(event);
	}

	private EditText nameEdit, descriptionEdit;
	private TextView titleView, startDateView, startTimeView, endDateView, endTimeView, reminderMinutesView;
	private ImageView reminderIcon;
	private GradientDrawable typeBackground;
	private Switch wholeDaySwitch;
	private Spinner repeatSpinner, typeSpinner, reminderSpinner;
	/**
	 * event stays null until loadData runs; isEditing is true when loadData found an existing
	 * event; pickingStart records which of the two fields the open dialog is editing.
	 */
	private SchoolEvent event;
	private boolean isEditing, pickingStart;

	private Dialog pickerDialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Package-visible so the picker listeners can write into it; because it is a copy, cancelling
	 * the dialog leaves startCalendar and endCalendar untouched.
	 */
	Calendar pickerCalendar;
	private Calendar startCalendar, endCalendar;

	@Override
	protected void initViews(final View view) {
		nameEdit = (EditText) view.findViewById(R.id.EtEventName);
		descriptionEdit = (EditText) view.findViewById(R.id.EtEventDescription);
		titleView = (TextView) view.findViewById(R.id.TvPlanEventTitle);
		startDateView = (TextView) view.findViewById(R.id.TvStartDate);
		startTimeView = (TextView) view.findViewById(R.id.TvStartTime);
		endDateView = (TextView) view.findViewById(R.id.TvEndDate);
		endTimeView = (TextView) view.findViewById(R.id.TvEndTime);
		reminderMinutesView = (TextView) view.findViewById(R.id.TvReminderMinutes);
		// mutate() gives this view its own drawable, so setColor in onItemSelected does not
		// recolor other views that share the same background.
		typeBackground = (GradientDrawable) view.findViewById(R.id.VType).getBackground().mutate();
		reminderIcon = (ImageView) view.findViewById(R.id.IvReminder);
		wholeDaySwitch = (Switch) view.findViewById(R.id.SWholeDay);
		repeatSpinner = (Spinner) view.findViewById(R.id.SRepeat);
		typeSpinner = (Spinner) view.findViewById(R.id.SType);
		reminderSpinner = (Spinner) view.findViewById(R.id.SReminder);

		// onItemSelected treats each spinner position as an ordinal of RepeatType or EventType, or
		// as an index into SchoolEvent.REMINDER_MINUTES, so the order of these adapters' items
		// must match.
		repeatSpinner.setAdapter(new RepeatSpinnerAdapter(this));
		typeSpinner.setAdapter(new EventTypeSpinnerAdapter(this));
		reminderSpinner.setAdapter(new ReminderSpinnerAdapter(this));

		wholeDaySwitch.setOnSwitchListener(null);
		repeatSpinner.setOnItemSelectedListener(this);
		typeSpinner.setOnItemSelectedListener(this);
		reminderSpinner.setOnItemSelectedListener(this);

		view.findViewById(R.id.FlStart).setOnClickListener(this);
		view.findViewById(R.id.FlEnd).setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// Attached only here, once data loads, instead of in initViews.
		wholeDaySwitch.setOnSwitchListener(this);

		this.event = loadSchoolEvent();
		this.isEditing = event != null;
		if (isEditing) {
			fillFromEvent();
		} else {
			// getDataCalendar may return null; startNewEvent then falls back to the current time.
			startNewEvent(getDataCalendar());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Date and time picker dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setInverseBackgroundForced(true);
		View dateView = getActivity().getLayoutInflater().inflate(R.layout.dialog_datetimepicker, null);
		builder.setView(dateView);
		builder.setNegativeButton(R.string.button_cancel, this);
		builder.setPositiveButton(R.string.button_confirm, this);

		datePicker = (DatePicker) dateView.findViewById(R.id.DatePicker);
		timePicker = (TimePicker) dateView.findViewById(R.id.TimePicker);

		pickerDialog = builder.create();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Hides the DatePicker's calendar view; the call goes through reflection, so a
				// missing method or a failed call only logs a warning.
				datePicker.getClass().getMethod("setCalendarViewShown", boolean.class).invoke(datePicker, false);
			} catch (Exception ex) {
				AppLogger.logWarnException(ex);
			}
		}
	}

	// ############
	// ### MENU ###
	// ############

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				// An empty name blocks saving with a message, and no request is sent.
				if (getTextOf(nameEdit).isEmpty()) {
					showMessage(R.string.toast_invalid_name);
				} else if (event != null) {
					event.setTag(getTextOf(nameEdit));
					event.setDescription(getTextOf(descriptionEdit));
					// The times being edited live in the copies, so they are written back here.
					event.setStart(startCalendar);
					event.setEnd(endCalendar);
					// A request is marked as running before the update or create call;
					// BackOrUpdateOnSuccess receives the result.
					setRequestRunning(true);
					if (isEditing) {
						ModelRepository.updateAppointment(event, new BackOrUpdateOnSuccess(this));
					} else {
						ModelRepository.createAppointment(event, new BackOrUpdateOnSuccess(this));
					}
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// ###############
	// ### PICKERS ###
	// ###############

	@Override
	public void onClick(View view) {
		// The dialog can only open once loadData has set both working calendars.
		if (startCalendar == null || endCalendar == null) return;
		// Whole-day events pick only a date, so the time picker is hidden.
		timePicker.setVisibility(wholeDaySwitch.isChecked() ? View.GONE : View.VISIBLE);
		switch (view.getId()) {
			case R.id.FlStart:
				pickingStart = true;
				pickerDialog.setTitle(R.string.label_timeframe_start);
				pickerCalendar = AppUtils.copyCalendar(startCalendar);
				initPickers();
				pickerDialog.show();
				break;
			case R.id.FlEnd:
				pickingStart = false;
				pickerDialog.setTitle(R.string.label_timeframe_end);
				pickerCalendar = AppUtils.copyCalendar(endCalendar);
				initPickers();
				pickerDialog.show();
				break;
		}
	}

	// OnClickListener dialog buttons
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// Keeps end from preceding start. Example: for 09:00–10:00, a new start of 11:00
				// moves end to 12:00, or to 23:59 that day when whole-day is on.
				if (pickingStart) {
					startCalendar = AppUtils.copyCalendar(pickerCalendar);
					if (endCalendar.before(startCalendar)) {
						endCalendar = AppUtils.copyCalendar(startCalendar);
						if (wholeDaySwitch.isChecked()) {
							endCalendar.set(Calendar.HOUR_OF_DAY, 23);
							endCalendar.set(Calendar.MINUTE, 59);
						} else {
							endCalendar.add(Calendar.HOUR_OF_DAY, 1);
						}
					}
				} else {
					endCalendar = AppUtils.copyCalendar(pickerCalendar);
					// Example: with start 11:00, a new end of 10:00 moves start to 10:00, giving a
					// zero-length span; when whole-day is on, start is set to 00:00 of the end's
					// day instead.
					if (endCalendar.before(startCalendar)) {
						startCalendar = AppUtils.copyCalendar(endCalendar);
						if (wholeDaySwitch.isChecked()) {
							startCalendar.set(Calendar.HOUR_OF_DAY, 0);
							startCalendar.set(Calendar.MINUTE, 0);
						}
					}
				}
				event.setStart(startCalendar);
				event.setEnd(endCalendar);
				// Repeating is only kept for events within one day, so a span across days resets
				// repeat to NEVER.
				if (!AppUtils.isSameDay(startCalendar, endCalendar)) {
					repeatSpinner.setSelection(RepeatType.NEVER.ordinal());
				}
				updateLabels();
				dialog.dismiss();
				// A past date is still accepted; the user only gets a warning.
				if (pickerCalendar.before(Calendar.getInstance())) {
					showMessage(R.string.toast_date_past);
				}
				break;
		}
	}

	private void updateLabels() {
		startDateView.setText(AppUtils.formatDate(startCalendar));
		startTimeView.setText(AppUtils.formatTime(startCalendar));
		endDateView.setText(AppUtils.formatDate(endCalendar));
		endTimeView.setText(AppUtils.formatTime(endCalendar));

		// For whole-day events, the time labels show the "off" clock icon and the divider color.
		final int imageRes = wholeDaySwitch.isChecked() ? R.drawable.clock_off : R.drawable.clock_normal;
		startTimeView.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);
		endTimeView.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);

		Resources resources = AppUtils.getResources();
		int color = resources.getColor(wholeDaySwitch.isChecked() ? R.color.divider_inner : R.color.title_background);
		startTimeView.setTextColor(color);
		endTimeView.setTextColor(color);
	}

	private void fillFromEvent() {
		// Edits apply to the object returned by event.copy(). startCalendar and endCalendar are
		// further copies, written back on picker confirm or on save.
		event = event.copy();
		startCalendar = AppUtils.copyCalendar(event.getStart());
		endCalendar = AppUtils.copyCalendar(event.getEnd());

		titleView.setText(R.string.title_edit_event);
		nameEdit.setText(event == null ? "" : event.getTag());
		descriptionEdit.setText(event == null ? "" : event.getDescription());

		updateLabels();
		wholeDaySwitch.set(event.isWholeDay());
		repeatSpinner.setSelection(event.getRepeat().ordinal());
		typeSpinner.setSelection(event.getType().ordinal());
		// Selects the reminder position whose minutes equal the event's value; if none matches,
		// the spinner keeps its current position.
		for (int i = 0; i < SchoolEvent.REMINDER_MINUTES.length; i++) {
			if (SchoolEvent.REMINDER_MINUTES[i] == event.getReminderMinutes()) {
				reminderSpinner.setSelection(i);
				break;
			}
		}
	}

	/** start a new event on the specified (or current) calendar date  */
	private void startNewEvent(Calendar calendar) {
		if (calendar == null) calendar = Calendar.getInstance();
		event = new SchoolEvent();
		startCalendar = AppUtils.copyCalendar(calendar);
		endCalendar = AppUtils.copyCalendar(calendar);
		// Example: a start of 14:30 gives an end of 15:30.
		endCalendar.add(Calendar.HOUR_OF_DAY, 1);
		event.setStart(startCalendar);
		event.setEnd(endCalendar);
		event.setRepeat(RepeatType.NEVER);
		event.setType(EventType.PRIVATE);

		titleView.setText(R.string.title_new_event);
		nameEdit.setText("");
		descriptionEdit.setText("");
		updateLabels();
		wholeDaySwitch.switchOff();
		repeatSpinner.setSelection(0);
		typeSpinner.setSelection(0);
		reminderSpinner.setSelection(0);
		// The reminder minutes stay hidden until a reminder other than position 0 is chosen.
		reminderMinutesView.setVisibility(View.INVISIBLE);
	}

	/** initialize date and time pickers to the selected value */
	private void initPickers() {
		// DatePicker months are zero-based like Calendar.MONTH, so the values pass through
		// unchanged; the listener copies later changes into pickerCalendar.
		datePicker.init(pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH), pickerCalendar.get(Calendar.DAY_OF_MONTH), new EventDateListener(this));
		timePicker.setIs24HourView(true);
		final int hour = pickerCalendar.get(Calendar.HOUR_OF_DAY);
		final int min = pickerCalendar.get(Calendar.MINUTE);
		//noinspection deprecation
		timePicker.setCurrentHour(hour);
		//noinspection deprecation
		timePicker.setCurrentMinute(min);
		// The listener is attached only after the current hour and minute have been set.
		timePicker.setOnTimeChangedListener(new EventTimeListener(this));
	}

	// ########################
	// ### CHECKBOX / SPINER ###
	// ########################

	@Override
	public void onSwitched(int switchId, boolean on) {
		// Only the working calendars change here, and they keep their dates: on gives 00:00–23:59,
		// off gives a fixed 08:00–09:00. The new times reach the event when a picker is confirmed
		// or on save.
		if (on) {
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, 23);
			endCalendar.set(Calendar.MINUTE, 59);
		} else {
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			startCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, 9);
			endCalendar.set(Calendar.MINUTE, 0);
		}
		updateLabels();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (event == null) return;
		switch (parent.getId()) {
			case R.id.SRepeat:
				// Anniversaries may only repeat annually, so any other choice is switched back to
				// ANNUALLY without changing the event's repeat in this branch.
				if (event.getType() == EventType.ANNIVERSARY && position != RepeatType.ANNUALLY.ordinal()) {
					parent.setSelection(RepeatType.ANNUALLY.ordinal());
				} else if (position != RepeatType.NEVER.ordinal() && !AppUtils.isSameDay(startCalendar, endCalendar)) {
					endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					endCalendar.add(Calendar.HOUR_OF_DAY, 1);
					updateLabels();
					event.setRepeat(RepeatType.values()[position]);
				} else {
					event.setRepeat(RepeatType.values()[position]);
				}
				break;
			case R.id.SType:
				event.setType(EventType.values()[position]);
				typeBackground.setColor(event.getColor());
				// Choosing the anniversary type also forces the repeat spinner to ANNUALLY.
				if (event.getType() == EventType.ANNIVERSARY) repeatSpinner.setSelection(RepeatType.ANNUALLY.ordinal());
				break;
			case R.id.SReminder:
				event.setReminderMinutes(SchoolEvent.REMINDER_MINUTES[position]);
				// Position 0 counts as no reminder: the minutes label is hidden and the "off"
				// alert icon is shown.
				reminderMinutesView.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
				reminderIcon.setImageResource(position > 0 ? R.drawable.alert_normal : R.drawable.alert_off);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
