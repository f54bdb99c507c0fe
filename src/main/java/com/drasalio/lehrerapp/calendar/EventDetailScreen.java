/*
 * Shows the fields of one event and offers edit and remove in the menu. loadData fetches the event
 * and fills the views found in initViews, so initViews must run first. When no event is found, the
 * screen goes back once it is resumed. The loaded event is kept for the menu actions, which do
 * nothing while it is null.
 */
package com.drasalio.lehrerapp.calendar;

import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SchoolEvent;

/**
 * Fragment with details about an event. Can start editing
 */
public class EventDetailScreen extends Screen {

    private TextView nameView, timeFrameView, repeatView, typeView, reminderView, descriptionView;
    private SchoolEvent event;
    private View colorBar;
    private ImageView reminderIcon;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.CALENDAR_EVENT;
    }

    @Override
    protected final void initViews(View view) {
        nameView = (TextView) view.findViewById(R.id.TvName);
        timeFrameView = (TextView) view.findViewById(R.id.TvTimeFrame);
        repeatView = (TextView) view.findViewById(R.id.TvRepeat);
        typeView = (TextView) view.findViewById(R.id.TvType);
        reminderView = (TextView) view.findViewById(R.id.TvReminder);
        descriptionView = (TextView) view.findViewById(R.id.TvDescription);
        colorBar = view.findViewById(R.id.VType);
        reminderIcon = (ImageView)view.findViewById(R.id.IvReminder);
    }

    @Override
    public void loadData() {
        event = loadSchoolEvent();
        if (event == null) {
            // No event to show, so the screen leaves as soon as it is resumed.
            goBackWhenResumed();
        } else {
            nameView.setText(event.getTag());
            timeFrameView.setText(event.formatTimeRange());
            repeatView.setText(event.getRepeat().getLabelRes());
            typeView.setText(event.getType().getLabel());
            // Example: 15 minutes reads 15, a space and the minutes label, with the normal alert
            // icon; 0 or less shows the none label and the off icon.
            if (event.getReminderMinutes() > 0) {
                reminderView.setText(event.getReminderMinutes() + " " + getString
                        (R.string.label_event_reminder_minutes));
                reminderIcon.setImageResource(R.drawable.alert_normal);
            } else {
                reminderView.setText(R.string.label_event_reminder_none);
                reminderIcon.setImageResource(R.drawable.alert_off);
            }
            // The type bar's background must be a GradientDrawable, since it is cast and tinted
            // with getColor right after the description.
            descriptionView.setText(event.getDescription());
            ((GradientDrawable)colorBar.getBackground().mutate()).setColor(event.getColor());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (event != null) {
                    // Editing reuses the planning screen, with this event as its data.
                    pushScreen(ContentFragment.CALENDAR_PLAN_EVENT.createScreen().withData(event));
                }
                break;
            case R.id.action_remove:
                if (event != null) {
                    // The request is marked running before the delete starts; BackOrUpdateOnSuccess
                    // handles this screen afterwards.
                    setRequestRunning(true);
                    ModelRepository.deleteAppointment(event, new BackOrUpdateOnSuccess(this));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
