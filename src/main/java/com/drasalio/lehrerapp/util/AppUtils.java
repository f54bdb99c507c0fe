/*
 * Static helpers shared across the app. initialize must run before the preference and error-dialog
 * helpers, because it caches the application Context and Resources that they read from static
 * fields. Persistent state lives in the default SharedPreferences under fixed keys: saved
 * credentials (the password encrypted through DeviceCipher), the selected term, last-modified
 * timestamps for term, students and calendar notes, and a launch counter that drives the rating
 * prompt. The rating prompt's buttons route through small listener classes back to openMarketPage,
 * sendFeedbackEmail and disableRatingReminder. Static fields hold one reusable toast, one progress
 * toast and a map of open error dialogs, so repeated calls reuse or suppress them. The remaining
 * helpers format and parse ISO-style date strings, filter input, and load or scale images through
 * Picasso.
 */
package com.drasalio.lehrerapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ContentItem;
import com.drasalio.lehrerapp.model.ModelRepository;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * Contains various utility methods.
 *
 */
public class AppUtils
{

    /**
     * Application Context set by initialize. It is null until initialize runs, and every
     * preference helper without a Context argument passes it on.
     */
    private static Context appContext;
    private static Resources resources;
    /**
     * One Toast reused by both showToast overloads, so a new message replaces the text of the
     * current toast instead of queuing another one. It keeps the Context of the first call that
     * created it.
     */
    private static Toast toast;

    /**
     * Package-private so DismissProgressRunnable can dismiss it. Only one progress toast is
     * tracked at a time; creating a new one overwrites this reference.
     */
    static SuperActivityToast progressToast;
    /**
     * Creation time of the current progress toast in milliseconds, used to allow at most one new
     * toast per 500 ms.
     */
    private static long progressStartTime;


    public static Context getAppContext()
    {
        return appContext;
    }

    /**
     * Stores the application Context rather than the given one, so an Activity passed here is not
     * held by the static field.
     */
    public static void initialize(Context context)
    {
        appContext = context.getApplicationContext();
        resources = appContext.getResources();
    }


    public static Resources getResources()
    {
        return resources;
    }


    /**
     * Checks if the given email address has at least 8 characters and matches a simple lower-case address pattern.
     *
     * @param email
     *            An email address.
     * @return True if the given email address is valid.
     */
    public static boolean isValidEmail(String email)
    {
        return (email != null && email.length() >= 8 && email.matches("[a-z0-9\\._-]+@[a-z0-9\\._-]+\\.[a-z]+"));
    }


    /**
     * Returns true if the given String is neither null nor empty.
     */
    public static boolean isNotEmpty(String string)
    {
        return string != null && !string.isEmpty();
    }


    public static SharedPreferences getPreferences()
    {
        return getDefaultPreferences(getAppContext());
    }


    public static SharedPreferences getDefaultPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static SharedPreferences.Editor getPreferencesEditor()
    {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
    }


    /**
     * Counts every call as an app open and shows the rating dialog on every tenth open (10, 20, 30
     * ...), unless remind_later has been set. The counter is saved with apply before the check, so
     * it increments even when no dialog appears.
     */
    public static void showRatingPromptIfDue(Context context)
    {
        SharedPreferences prefs = getDefaultPreferences(context);

        int countOpened = prefs.getInt("times_opened", 0);
        countOpened++;

        prefs.edit().putInt("times_opened", countOpened).apply();

        if (!prefs.getBoolean("remind_later", false) && countOpened % 10 == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.label_rating_title);
            builder.setMessage(R.string.label_rating_message);

            builder.setPositiveButton(R.string.label_rating_rate, new RateClickListener(context));
            builder.setNeutralButton(R.string.label_rating_feedback, new FeedbackClickListener(context));
            builder.setNegativeButton(R.string.label_rating_disable, new DisableReminderClickListener());

            builder.show();
        }
    }


    /**
     * Sets remind_later first, so reaching the store through any path also stops future rating
     * prompts. If no app handles the market URI, the ActivityNotFoundException branch opens the
     * same package id on the store's web page instead.
     */
    public static void openMarketPage(Context context)
    {
        AppUtils.disableRatingReminder();

        Intent rateIntent = new Intent(Intent.ACTION_VIEW);

        // NO_HISTORY keeps the store activity off the back stack, and MULTIPLE_TASK together with
        // NEW_DOCUMENT opens it as a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

        rateIntent.addFlags(flags);

        rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

        try
        {
            context.startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }


    /**
     * ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser is titled
     * with the feedback label. The subject is the app name plus the feedback label, URI-encoded so
     * the space survives.
     */
    public static void sendFeedbackEmail(Context context)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:" + "service@mail.example" + "?subject="
                + Uri.encode(context.getString(R.string.app_name) + " " + context.getString(R.string.label_feedback))));

        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.label_feedback)));
    }


    /**
     * Uses commit, so the flag is written synchronously before the caller continues. Both the
     * dialog's disable button and openMarketPage call this.
     */
    public static void disableRatingReminder()
    {
        getPreferencesEditor().putBoolean("remind_later", true).commit();
    }


    /**
     * The email is always stored. The password and the save_password flag are stored only when
     * password is non-null, so passing null keeps any previously saved password. If encryption
     * throws, the warning is logged, the password key is left unchanged, and save_password is
     * still written.
     */
    public static void saveCredentials(final String email, final String password, final boolean isSavePassword)
    {
        final SharedPreferences.Editor edit = getPreferencesEditor();
        // Stores ModelRepository.getUserId() under "user_id"; getUserId() reads this key back.
        edit.putInt("user_id", ModelRepository.getUserId());
        edit.putString("email", email);
        if (password != null)
        {
            try
            {
                final String encryptedPassword = DeviceCipher.encrypt(password, getAppContext());
                edit.putString("password", encryptedPassword);
            }
            catch (GeneralSecurityException e)
            {
                AppLogger.logWarnException(e);
            }
            catch (UnsupportedEncodingException e)
            {
                AppLogger.logWarnException(e);
            }
            edit.putBoolean("save_password", isSavePassword);
        }
        edit.commit();
    }


    /**
     * A null term writes an empty id, an empty name and a zero timestamp; getSavedTerm reads that
     * back as no term.
     */
    public static void saveTerm(final ContentItem term)
    {
        final SharedPreferences.Editor edit = getPreferencesEditor();
        edit.putString("term_id", term == null ? "" : term.getId());
        edit.putString("term_name", term == null ? "" : term.getTag());
        edit.putLong("term_modified", term == null ? 0 : term.getModifiedTime());
        edit.commit();
    }


    public static void saveTermModified(final long lastModified)
    {
        final SharedPreferences.Editor edit = getPreferencesEditor();
        edit.putLong("term_modified", lastModified);
        edit.commit();
    }


    /**
     * Zero equals the default that getTermModified returns for a missing key, so a cleared value
     * and a never-saved value read the same.
     */
    public static void clearTermModified()
    {
        final SharedPreferences.Editor edit = getPreferencesEditor();
        edit.putLong("term_modified", 0);
        edit.commit();
    }


    public static void saveStudentsModified(final long lastModified)
    {
        final SharedPreferences.Editor edit = getPreferencesEditor();
        edit.putLong("students_modified", lastModified);
        edit.commit();
    }


    public static void clearStudentsModified()
    {
        AppUtils.saveStudentsModified(0);
    }


    public static void saveCalendarNotesModified(final long lastModified)
    {
        final SharedPreferences.Editor edit = getPreferencesEditor();
        edit.putLong("calendar_notes_modified", lastModified);
        edit.commit();
    }


    public static void clearCalendarNotesModified()
    {
        AppUtils.saveCalendarNotesModified(0);
    }


    /**
     * Looks up the saved id in ModelRepository first. If the repository has no such term, it
     * rebuilds a ContentItem from the stored id, name and modified time. Returns null when no id
     * is stored, or when the fallback finds no stored name.
     */
    public static ContentItem getSavedTerm()
    {
        ContentItem term = null;
        final String id = AppUtils.getPreferences().getString("term_id", "");
        if (!id.isEmpty())
        {
            term = ModelRepository.getTerm(id);
            if (term == null)
            {
                final String tag = AppUtils.getPreferences().getString("term_name", "");
                if (!tag.isEmpty())
                {
                    term = new ContentItem(id, tag, getTermModified());
                }
            }
        }
        return term;
    }


    public static long getTermModified()
    {
        return AppUtils.getPreferences().getLong("term_modified", 0);
    }


    public static long getStudentsModified()
    {
        return AppUtils.getPreferences().getLong("students_modified", 0);
    }


    public static long getCalendarNotesModified()
    {
        return AppUtils.getPreferences().getLong("calendar_notes_modified", 0);
    }


    /**
     * Returns 0 when no user id has ever been saved.
     */
    public static int getUserId()
    {
        return AppUtils.getPreferences().getInt("user_id", 0);
    }


    public static String getEmail()
    {
        return AppUtils.getPreferences().getString("email", "");
    }


    public static String getEmail(Context context)
    {
        return AppUtils.getDefaultPreferences(context).getString("email", "");
    }


    /**
     * Decrypts the stored value with DeviceCipher. When no password was saved, the empty default
     * string is what gets passed to decrypt. Returns null after logging if decryption throws.
     */
    public static String getPassword()
    {
        try
        {
            final String encryptedPassword = AppUtils.getPreferences().getString("password", "");
            return DeviceCipher.decrypt(encryptedPassword, getAppContext());
        }
        catch (GeneralSecurityException e)
        {
            AppLogger.logWarnException(e);
        }
        catch (IOException e)
        {
            AppLogger.logWarnException(e);
        }
        return null;
    }


    public static boolean isPasswordSaved()
    {
        return AppUtils.getPreferences().getBoolean("save_password", false);
    }


    /**
     * Hides the soft keyboard when a touch is released outside of the currently focused EditText.
     */
    public static void hideKeyboardOnTouchOutside(MotionEvent event, Activity activity)
    {
        final View v = activity.getCurrentFocus();
        if (v != null && (v instanceof EditText))
        {
            int[] coordinates = new int[2];
            v.getLocationOnScreen(coordinates);
            // Converts raw screen coordinates into the frame of the view's own left, right, top
            // and bottom. The screen position minus the view's screen origin gives a view-local
            // offset, and adding getLeft/getTop shifts it into the parent frame. Example: a view
            // at screen x 100 with left 20 and a touch at raw x 90 give x 10, which is below 20,
            // so the touch counts as outside.
            float x = event.getRawX() + v.getLeft() - coordinates[0];
            float y = event.getRawY() + v.getTop() - coordinates[1];
            // Acts only on ACTION_UP. A touch that ends inside the field's bounds keeps the
            // keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()))
            {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activity.getWindow().getCurrentFocus() != null)
                {
                    imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }


    public static void showToast(Context context, int resId)
    {
        // The first caller's Context creates the shared Toast. Later calls only change its text
        // and show it again.
        if (toast == null)
            toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        toast.setText(resId);
        toast.show();
    }


    public static void showToast(Context context, String msg)
    {
        if (toast == null)
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }


    /**
     * Shows the syncing progress toast.
     * 
     * @param activity
     *            The calling activity.
     */
    public static synchronized void showSyncingProgress(Activity activity)
    {
        showProgress(activity, R.string.label_syncing);
    }


    /**
     * Shows the loading progress toast.
     * 
     * @param activity
     *            The calling activity.
     */
    public static synchronized void showLoadingProgress(Activity activity)
    {
        showProgress(activity, R.string.label_loading);
    }


    /*
     * Updates the text of a visible progress toast; otherwise shows a new one, at most once every 500 ms.
     */
    public static synchronized void showProgress(Activity activity, int messageId)
    {
        long newTime = System.currentTimeMillis();
        // If a toast is visible, only its text changes and the 500 ms limit does not apply.
        // Otherwise a new toast is created only when more than 500 ms have passed since the last
        // creation. Example: a call 300 ms after the previous toast was created, with that toast
        // already gone, does nothing.
        if (isProgressShowing())
        {
            progressToast.setText(activity.getString(messageId));
        }
        else if (newTime - progressStartTime > 500)
        {
            // Dismisses the old tracked toast before its reference is replaced, so no toast is
            // left on screen without a reference to it.
            if (progressToast != null)
            {
                progressToast.dismiss();
            }
            progressStartTime = newTime;
            progressToast = new SuperActivityToast(activity, SuperToast.Type.PROGRESS);
            progressToast.setText(activity.getString(messageId));
            progressToast.setIndeterminate(true);
            progressToast.setProgressIndeterminate(true);
            progressToast.show();
        }
    }


    /**
     * Hides the progress toast.
     */
    public static synchronized void hideProgress(Activity activity)
    {
        // Dismissal is posted to the UI thread, so this may be called from a background thread.
        // The runnable reads progressToast when it runs, not when it is posted.
        if (isProgressShowing())
        {
            activity.runOnUiThread(new DismissProgressRunnable());
        }
    }


    /**
     * Checks if the progress toast is already showing.
     * 
     * @return True if the progress toast is showing, else false.
     */
    public static boolean isProgressShowing()
    {
        return (progressToast != null && progressToast.isShowing());
    }


    /**
     * Formats a Calendar as the weekday followed by the date in the default MEDIUM DateFormat, optionally followed by the
     * time in the default SHORT time format.
     * 
     * @param cal
     *            A Calendar instance.
     * @param withTime
     *            Whether the time is appended.
     * @return A formatted date and time String.
     */
    public static String formatDateTime(Calendar cal, boolean withTime)
    {
        // The pattern "E" gives the short weekday name in the default locale.
        String text = new SimpleDateFormat("E", Locale.getDefault()).format(cal.getTime());
        text += " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
        if (withTime)
        {
            text += " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
        }
        return text;
    }


    /**
     * Formats a Calendar using the default MEDIUM DateFormat.
     * 
     * @param cal
     *            A Calendar instance.
     * @return A formatted date String.
     */
    public static String formatDate(Calendar cal)
    {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
    }


    /**
     * Formats a Calendar using the default SHORT time format.
     * 
     * @param cal
     *            A Calendar instance.
     * @return A formatted time String.
     */
    public static String formatTime(Calendar cal)
    {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
    }


    /**
     * Day of year together with year and era identifies one calendar day. Either argument being
     * null yields false. Each Calendar's fields are read in its own time zone.
     */
    public static boolean isSameDay(Calendar date1, Calendar date2)
    {
        return (date1 != null && date2 != null) && (date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR))
                && (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) && (date1.get(Calendar.ERA) == date2.get(Calendar.ERA));
    }


    /**
     * Sets the support Fragment's private mChildFragmentManager field to null through reflection.
     * A missing field or an access failure is rethrown as a RuntimeException.
     */
    public static void clearChildFragmentManager(Fragment fragment)
    {
        try
        {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(fragment, null);

        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Splits on '-', ':' and space, then picks a layout from which separators occur. With both '-'
     * and ':' it reads year-month-day hour:minute with optional seconds; with only '-' it reads a
     * date at midnight; with only ':' it reads a time. Empty input, fewer than three parts, or
     * neither separator yields null, and null input throws. Example: '12:30' splits into two parts
     * and returns null, while '12:30:45' parses.
     */
    public static Calendar parseCalendar(String isoDateTime)
    {
        if (isoDateTime.isEmpty())
        {
            return null;
        }

        final String[] split = isoDateTime.split("[-: ]");
        if (split.length < 3)
        {
            return null;
        }

        final Calendar calendar = Calendar.getInstance();
        if (isoDateTime.contains("-")) // date or date and time
        {
            if (isoDateTime.contains(":")) // date and time
            {
                // The month is decremented because Calendar months are zero-based, so month 03
                // becomes index 2. Seconds are 0 unless a sixth part exists.
                calendar.set(parseIntOrZero(split[0]), parseIntOrZero(split[1]) - 1, parseIntOrZero(split[2]), parseIntOrZero(split[3]), parseIntOrZero(split[4]), 0);

                if (split.length > 5)
                {
                    calendar.set(Calendar.SECOND, parseIntOrZero(split[5]));
                }
            }
            else
            // date only
            {
                calendar.set(parseIntOrZero(split[0]), parseIntOrZero(split[1]) - 1, parseIntOrZero(split[2]), 0, 0, 0);
            }
        }
        else
            // time only
        {
            if (!isoDateTime.contains(":"))
            {
                return null;
            }

            // Year, month and day are set to 0, so only hour, minute and second come from the
            // input.
            calendar.set(0, 0, 0, parseIntOrZero(split[0]), parseIntOrZero(split[1]), 0);

            if (split.length > 2)
            {
                calendar.set(Calendar.SECOND, parseIntOrZero(split[2]));
            }
        }

        // set() with explicit fields does not reset the milliseconds left from
        // Calendar.getInstance(). Clearing them makes two parses of the same string equal.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }


    /**
     * Returns 0 for any text Integer.parseInt rejects, including the empty parts produced by
     * adjacent separators.
     */
    private static int parseIntOrZero(String number)
    {
        int result = 0;
        try
        {
            result = Integer.parseInt(number);
        }
        catch (NumberFormatException e)
        {
        }
        return result;
    }


    /**
     * Uses the device's default time zone, so the same millis can format to different text in
     * different zones.
     */
    public static String formatTimestamp(long time)
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatIsoDateTime(calendar);
    }


    /**
     * Produces year-month-day hour:minute:second text that parseCalendar reads back. A null
     * Calendar gives an empty string, which parseCalendar maps back to null.
     */
    public static String formatIsoDateTime(Calendar calendar)
    {
        return calendar == null ? "" : formatIsoDate(calendar) + " " + formatIsoTime(calendar);
    }


    public static String formatIsoDate(Calendar calendar)
    {
        return calendar == null ? "" : calendar.get(Calendar.YEAR) + "-" + padCalendarField(calendar, Calendar.MONTH) + "-" + padCalendarField(calendar, Calendar.DAY_OF_MONTH);
    }


    public static String formatIsoTime(Calendar calendar)
    {
        return calendar == null ? "" : padCalendarField(calendar, Calendar.HOUR_OF_DAY) + ":" + padCalendarField(calendar, Calendar.MINUTE) + ":"
                + padCalendarField(calendar, Calendar.SECOND);
    }


    /**
     * Adds 1 to MONTH so January prints as 01, and left-pads values below 10 with one zero.
     * Example: minute 7 gives 07, and hour 14 gives 14.
     */
    private static String padCalendarField(Calendar calendar, int field)
    {
        int value = calendar.get(field);
        if (field == Calendar.MONTH)
            value++;
        return value < 10 ? "0" + String.valueOf(value) : (String.valueOf(value));
    }


    /**
     * A null original yields the current time rather than null. Otherwise only the instant is
     * copied, into a Calendar with the default zone and locale.
     */
    public static Calendar copyCalendar(Calendar original)
    {
        final Calendar copy = Calendar.getInstance();
        if (original != null)
        {
            copy.setTimeInMillis(original.getTimeInMillis());
        }
        return copy;
    }


    /**
     * Sorts a new ArrayList, so the order of the input collection is untouched.
     */
    public static List sortedCopy(Collection toCopy, Comparator sort)
    {
        List copy = new ArrayList(toCopy);
        Collections.sort(copy, sort);
        return copy;
    }

    /**
     * Error dialogs currently open, keyed by their resolved error label. handleMessage adds an
     * entry and ErrorDialogDismissListener removes it on dismiss, so a label has one dialog at a
     * time.
     */
    static Map openDialogs = new HashMap();


    /**
     * Code 1 with a positive 'toast' resource id shows that toast. Code 1 without one, and code 0,
     * build an error dialog titled with the 'error' string resource and showing 'error_message'.
     * Any other code does nothing. A request whose label already has an open dialog is dropped.
     */
    public static void handleMessage(Context context, int code, Bundle data)
    {
        switch (code)
        {
            case 1:
                if (data.getInt("toast", 0) > 0)
                {
                    showToast(context, data.getInt("toast"));
                    break;
                }
                // no toast given: show the error dialog instead
            case 0:
                // getInt defaults to 0 when 'error' is missing, and 0 is never a valid resource
                // id, so getString would throw.
                String errorLabel = getResources().getString(data.getInt("error"));

                if (openDialogs.containsKey(errorLabel))
                {
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                dialogBuilder.setInverseBackgroundForced(true);
                dialogBuilder.setTitle(getResources().getString(R.string.label_error_title) + " " + errorLabel);

                dialogBuilder.setMessage(data.getString("error_message"));

                dialogBuilder.setNeutralButton(R.string.label_ok, new DismissClickListener());

                AlertDialog dialog = dialogBuilder.create();

                dialog.setOnDismissListener(new ErrorDialogDismissListener(errorLabel));

                // The dialog is registered before show, so a repeat request in the meantime is
                // suppressed.
                openDialogs.put(errorLabel, dialog);

                dialog.show();
        }
    }


    public static String getTrimmedText(EditText editText)
    {
        return editText.getText().toString().trim();
    }

    /**
     * The '#' patterns drop trailing zeros, so 2.50 formats as 2.5 and 3.0 as 3.
     */
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");


    public static String randomUuid()
    {
        return UUID.randomUUID().toString();
    }


    public static void enableSoftwareLayer(View view)
    {
        // Runs only above Honeycomb. On Honeycomb and earlier the view is left unchanged. Any
        // reflection failure is rethrown as a RuntimeException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            // This is equivalent to view.setLayerType(View.LAYER_TYPE_SOFTWARE, null); but - for backwards compatibility - uses
            // reflection
            try
            {
                final Method setLayerType = View.class.getMethod("setLayerType", int.class, Paint.class);
                final Field layerSoftware = View.class.getField("LAYER_TYPE_SOFTWARE");
                setLayerType.invoke(view, layerSoftware.getInt(null), null);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
            catch (InvocationTargetException e)
            {
                throw new RuntimeException(e);
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException(e);
            }
            catch (NoSuchFieldException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Filter arrays for EditText.setFilters. numberFilters caps input at 4 characters from
     * NumberInputFilter's set, and digitFilters caps it at 2 digits.
     */
    public static final InputFilter emailFilters[] = new InputFilter[] { new EmailInputFilter() };
    public static final InputFilter noSpaceFilters[] = new InputFilter[] { new NoSpaceInputFilter() };
    public static final InputFilter numberFilters[] = new InputFilter[] { new NumberInputFilter(), new InputFilter.LengthFilter(4) };
    public static final InputFilter digitFilters[] = new InputFilter[] { new DigitsInputFilter(), new InputFilter.LengthFilter(2) };

    public static void loadImage(String urlString, Context context, ImageView imageView, int resId)
    {
        loadImage(Uri.parse(urlString), context, imageView, resId);
    }


    public static void loadImage(Uri uri, Context context, ImageView imageView, int resId)
    {
        // resId serves as both placeholder and error image. ScaleBitmapTransform widens the result
        // to the screen width.
        Picasso.with(context).load(uri).placeholder(resId).error(resId).transform(new ScaleBitmapTransform(context)).into(imageView);
    }


    public static void loadCachedImage(String urlString, Context context, ImageView imageView, int resId)
    {
        loadCachedImage(Uri.parse(urlString), context, imageView, resId);
    }


    public static void loadCachedImage(Uri uri, Context context, ImageView imageView, int resId)
    {
        // fit() with centerCrop() resizes the image to the ImageView's measured bounds and crops
        // the overflow, instead of scaling to the screen width.
        Picasso.with(context).load(uri).placeholder(resId).error(resId).fit().centerCrop().into(imageView);
    }


    /**
     * Upscales only bitmaps narrower than the screen, keeping the aspect ratio with integer math.
     * Example: a 540x300 bitmap on a 1080-pixel-wide screen becomes 1080x600. The source is
     * recycled when a new bitmap was created, as Picasso's Transformation contract requires.
     * Bitmaps as wide as the screen or wider are returned as is.
     */
    public static Bitmap scaleToScreenWidth(final Bitmap sourceBitmap, final Context context)
    {
        Bitmap scaledBitmap = sourceBitmap;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (sourceBitmap.getWidth() < width)
        {
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, sourceBitmap.getHeight() * width / sourceBitmap.getWidth(), true);
            if (sourceBitmap != scaledBitmap)
                sourceBitmap.recycle();
        }

        return scaledBitmap;
    }


    /**
     * Values under 10, including negatives, get up to two decimals and larger ones up to one, with
     * the default locale's separator. Example: 9.876 gives 9.88 and 12.34 gives 12.3. Null gives a
     * dash.
     */
    public static String formatDecimal(Double value)
    {
        if (value == null)
        {
            return "-";
        }
        else if (value < 10)
        {
            return twoDecimalFormat.format(value);
        }
        else
        {
            return oneDecimalFormat.format(value);
        }
    }


    public static float getExifRotation(Uri photo)
    {
        // Treats the URI's path component as a file path.
        return getExifRotation(photo.getPath());
    }


    public static float getExifRotation(String path)
    {
        float rotation = 0;

        ExifInterface exif = openExif(path);

        // Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including a
        // missing tag, gives 0, so mirrored orientations get no rotation.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }

        return rotation;
    }


    /**
     * A null path is replaced by an empty string before opening. An IOException is rethrown
     * unchecked, so callers never receive null.
     */
    public static ExifInterface openExif(String path)
    {
        ExifInterface exif;

        try
        {
            if (path == null)
                path = "";

            exif = new ExifInterface(path);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        return exif;
    }
}
