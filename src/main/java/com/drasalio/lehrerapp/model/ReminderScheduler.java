/*
 * Keeps Android alarms for calendar entries in step with reminder minutes stored in shared
 * preferences under each entry's id. scheduleAlarm is the core step: it cancels the alarm when the
 * minutes are zero or notifications are off, and otherwise builds an AlarmReceiver intent and sets
 * a one-shot or repeating alarm. Scheduled intents are tracked in a static map that exists only in
 * memory. ensureScheduled rebuilds them when the map is empty, and rescheduleAll also drops alarms
 * of entries that have been deleted. showReminderDialog later turns the intent's extras into a
 * dialog.
 */
package com.drasalio.lehrerapp.model;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drasalio.lehrerapp.AlarmReceiver;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Schedules and shows reminders for calendar entries
 */

public final class ReminderScheduler {

    /**
     * Maps entry id to its PendingIntent, and is used both to cancel alarms and to skip entries
     * already scheduled.
     */
    private static final Map<String, PendingIntent> pendingAlarms=new HashMap<>();

    public static void setNotificationsEnabled(boolean activated) {
        // The flag is written before rescheduleAll runs, because scheduleAlarm reads it back from
        // preferences.
        AppUtils.getPreferencesEditor().putBoolean("notifications", activated).commit();
        rescheduleAll();
    }

    public static void updateReminder(SchoolEvent entry) {
        AppUtils.getPreferencesEditor().putInt(entry.getId(),
                entry.getReminderMinutes()).commit();
        // The old alarm must be removed first, because scheduleAlarm returns early for ids still
        // in the map and would keep stale times.
        if (pendingAlarms.containsKey(entry.getId()))
            ((AlarmManager) AppUtils.getAppContext().getSystemService(Context.ALARM_SERVICE))
                    .cancel(pendingAlarms.remove(entry.getId()));
        scheduleAlarm(entry);
    }

    public static boolean isNotificationsEnabled() {
        return AppUtils.getPreferences().getBoolean("notifications", true);
    }

    public static void ensureScheduled() {
        // An empty map, for example after the process restarts, triggers a full rebuild.
        if (pendingAlarms.isEmpty()) rescheduleAll();
    }

    /** Requeues all entries and cancels the alarms of entries that no longer exist */
    private static void rescheduleAll() {
        for (SchoolEvent schoolEvent : ModelRepository.getAppointments())
            scheduleAlarm(schoolEvent);
        AlarmManager manager=(AlarmManager) AppUtils.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Iterating over a copy of the keys allows removing entries without a
        // ConcurrentModificationException.
        for (String eventId : new ArrayList<>(pendingAlarms.keySet()))
            if (ModelRepository.getAppointment(eventId)==null)
                manager.cancel(pendingAlarms.remove(eventId));
    }

    /** Set or clear the alarm for the given calendar entry depending on its stored
        reminder minutes and the global setting; returns the stored reminder minutes */
    public static int scheduleAlarm(SchoolEvent entry) {
        // Missing preferences default to 0, which means no reminder.
        int notificationMinutes=AppUtils.getPreferences().getInt(entry.getId(), 0);
        AlarmManager manager=(AlarmManager) AppUtils.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (notificationMinutes<=0 || !isNotificationsEnabled()) {
            PendingIntent presetIntent=pendingAlarms.remove(entry.getId());
            if (presetIntent!=null) manager.cancel(presetIntent);
        } else {
            switch (entry.getType()) {
                case PRIVATE:
                case SCHOOL:
                case ANNIVERSARY:
                    // An entry that is already scheduled is left as it is.
                    if (pendingAlarms.containsKey(entry.getId())) return notificationMinutes;
                    Intent reminderIntent=new Intent(AppUtils.getAppContext(), AlarmReceiver.class);
                    reminderIntent.putExtra("name", entry.getTag());
                    reminderIntent.putExtra("start", AppUtils.formatTime(entry.getStart()));
                    // Same-day entries show only the end time, while others show the end date and
                    // time.
                    if (entry.isSameDay())
                        reminderIntent.putExtra("end", AppUtils.formatTime(entry.getEnd()));
                    else
                        reminderIntent.putExtra("end", AppUtils.formatDateTime(entry.getEnd(), true));
                    if (entry.getDescription()!=null && entry.getDescription().length()>0)
                        reminderIntent.putExtra("note", entry.getDescription());
                    // The ordinal is read back in showReminderDialog as an index into
                    // EventType.values(), so the enum order must not change while alarms are
                    // pending.
                    reminderIntent.putExtra("type", entry.getType().ordinal());
                    Calendar actualDate=AppUtils.copyCalendar(entry.getStart());
                    // Example: a start at 10:00 with 15 reminder minutes gives an alarm at 9:45.
                    actualDate.add(Calendar.MINUTE, -notificationMinutes);
                    Calendar testDate=Calendar.getInstance();
                    // A past alarm is skipped unless the entry repeats on a single day. In that
                    // case it moves forward by the repeat's unit until it is no longer in the past.
                    if (testDate.before(actualDate) || (entry.isSameDay() && entry.getRepeat()!=RepeatType.NEVER)) {
                        // DAILY and NEVER fall back to stepping by day, and the loop leaves a
                        // future alarm time unchanged.
                        int repeatField=entry.getRepeat()==RepeatType.WEEKLY ? Calendar.WEEK_OF_YEAR
                                : entry.getRepeat()==RepeatType.ANNUALLY ? Calendar.YEAR : Calendar.DAY_OF_YEAR;
                        while (actualDate.before(testDate)) actualDate.add(repeatField, 1);
                        long alarmTime=actualDate.getTimeInMillis();
                        // one request code per entry, so alarms of different entries do not replace each other
                        int requestCode=entry.getId()==null ? 0 : entry.getId().hashCode();
                        PendingIntent alarmIntent=PendingIntent.getBroadcast(AppUtils.getAppContext(), requestCode,
                                reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        pendingAlarms.put(entry.getId(), alarmIntent);
                        // DAILY and WEEKLY use repeating alarms, while NEVER and ANNUALLY are set
                        // once.
                        switch (entry.getRepeat()) {
                            case NEVER:
                                manager.set(AlarmManager.RTC, alarmTime, alarmIntent);
                                break;
                            case DAILY:
                                manager.setRepeating(AlarmManager.RTC, alarmTime,
                                        AlarmManager.INTERVAL_DAY, alarmIntent);
                                break;
                            case WEEKLY:
                                manager.setRepeating(AlarmManager.RTC, alarmTime,
                                        AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                                break;
                            case ANNUALLY:
                                while (actualDate.before(testDate)) actualDate.add(Calendar.YEAR, 1);
                                manager.set(AlarmManager.RTC_WAKEUP, actualDate.getTimeInMillis(),
                                        alarmIntent);
                        }
                    }
            }
        }
        return notificationMinutes;
    }

    /** Show a reminder dialog for the given intent - does nothing if the
        intent is empty or malformed (e.g. missing the "name" property) */
    public static void showReminderDialog(Context context, Intent intent) {
        Bundle bundle=intent.getExtras();
        // Intents without extras or without a name show nothing.
        if (bundle!=null && !bundle.isEmpty() && bundle.getString("name")!=null) {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setInverseBackgroundForced(true);
            builder.setTitle(bundle.getString("name"));
            String message=context.getString(R.string.label_event)
                    +" "+context.getString(R.string.label_event_timeframe_from)
                    +" "+bundle.getString("start")
                    +" "+context.getString(R.string.label_event_timeframe_to)
                    +" "+bundle.getString("end")
                    +"\n"+context.getString(R.string.label_event_type)
                    +": "+context.getString(
                    EventType.values()[bundle.getInt("type")].getLabel());
            if (bundle.getString("note")!=null) message+="\n\n"+bundle.getString("note");
            builder.setMessage(message);
            builder.show();
            bundle.clear();
        }
    }
}
