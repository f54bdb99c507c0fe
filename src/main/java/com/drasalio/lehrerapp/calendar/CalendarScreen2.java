/*
 * Hosts the calendar, swapping a day, week or month page into a child container and keeping the
 * three toggle buttons in step with the shown type. The current type is static, so all instances
 * share it and it is shown again whenever initViews runs. Pages report back through
 * ScreenListener: their titles go to the header and their event clicks open a detail or lesson
 * screen, but only when they come from the page of the current type. Previous, next and today are
 * passed on to the current page.
 */
package com.drasalio.lehrerapp.calendar;

import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.SlideDirection;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SchoolEvent;

public final class CalendarScreen2 extends Screen
        implements View.OnClickListener, ScreenListener {

    /**
     * Static, so the chosen view survives the screen being rebuilt; it starts on the day view.
     */
    private static ContentFragment currentType = ContentFragment.CALENDAR_DAY;
    private TextView headerText, dayButton, weekButton, monthButton;
    private CalendarScreen currentPage;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.CALENDAR;
    }

    @Override
    protected void initViews(View view) {
        headerText = (TextView) view.findViewById(R.id.TvCalendarHeader);
        dayButton = (TextView) view.findViewById(R.id.TvCalendarDay);
        weekButton = (TextView) view.findViewById(R.id.TvCalendarWeek);
        monthButton = (TextView) view.findViewById(R.id.TvCalendarMonth);
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        view.findViewById(R.id.IbCalendarPrevious).setOnClickListener(this);
        view.findViewById(R.id.IbCalendarNext).setOnClickListener(this);
        view.findViewById(R.id.IbCalendarNotes).setOnClickListener(this);
        view.findViewById(R.id.IbCalendarExport).setOnClickListener(this);
        // Always rebuilds the page here, even when the type is unchanged, since the views are new.
        applyType(currentType);
    }

    private void changeType(ContentFragment type) {
        // Tapping the toggle that is already selected does nothing, so the page and its position
        // are kept.
        if (currentType != type) {
            applyType(type);
        }
    }

    private void applyType(ContentFragment type) {
        // The type is stored even when showPage skips, so the next initViews shows it.
        currentType = type;
        dayButton.setSelected(type == ContentFragment.CALENDAR_DAY);
        weekButton.setSelected(type == ContentFragment.CALENDAR_WEEK);
        monthButton.setSelected(type == ContentFragment.CALENDAR_MONTH);
        showPage(type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_today:
                currentPage.goToToday();
                break;
            case R.id.action_add_event:
                // Adding an event needs a current term; the new event is prefilled with the date
                // the page shows.
                if (ModelRepository.getCurrentTerm() != null) {
                    pushScreen(ContentFragment.CALENDAR_PLAN_EVENT.createScreen().withDate(
                            currentPage.getCurrentDate()));
                } else {
                    showMessage(R.string.toast_select_term_first);
                }
                break;
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.IbCalendarPrevious:
                currentPage.goToPreviousPage();
                break;
            case R.id.IbCalendarNext:
                currentPage.goToNextPage();
                break;
            case R.id.IbCalendarNotes:
                // With no notes yet, the planning screen opens directly instead of an empty list.
                if (ModelRepository.getCalendarNotes().isEmpty()) {
                    pushScreen(ContentFragment.CALENDAR_PLAN_NOTE.createScreen());
                } else {
                    pushScreen(ContentFragment.CALENDAR_NOTES.createScreen());
                }
                break;
            case R.id.TvCalendarDay:
                changeType(ContentFragment.CALENDAR_DAY);
                break;
            case R.id.TvCalendarWeek:
                changeType(ContentFragment.CALENDAR_WEEK);
                break;
            case R.id.TvCalendarMonth:
                changeType(ContentFragment.CALENDAR_MONTH);
                break;
        }
    }

    private void showPage(ContentFragment type) {
        // Skipped when the screen is not alive or has no activity; then currentPage keeps its old
        // value.
        if (isAlive() && getActivity() != null) {
            beginTransition();
            // The type's createScreen must return a CalendarScreen, or this cast throws.
            currentPage = (CalendarScreen) type.createScreen();
            currentPage.setListener(this);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.calendar_container, currentPage);
            transaction.commit();
            // Runs the replace now, so the new page is attached before this method returns.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onTitleSelected(ContentFragment type, String pageTitle) {
        // Titles from a page of another type, such as one being replaced, are ignored.
        if (type == currentType) {
            headerText.setText(pageTitle);
        }
    }

    @Override
    public void onEventClicked(ContentFragment type, SchoolEvent event) {
        if (type == currentType && event != null) {
            // Only these four types react; any other type does nothing.
            switch (event.getType()) {
                case ANNIVERSARY:
                case PRIVATE:
                case SCHOOL:
                    pushScreen(ContentFragment.CALENDAR_EVENT.createScreen().withData(event));
                    break;
                case LESSON:
                    // Lessons open the lesson screen by navigation with a downward slide rather
                    // than being pushed.
                    navigateTo(ContentFragment.SCHEDULE_LESSON.createScreen().withData(event),
                            SlideDirection.DOWN);
                    break;
            }

        }
    }
}
