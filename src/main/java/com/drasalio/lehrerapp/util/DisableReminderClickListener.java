/*
 * Negative button of the rating prompt. It sets remind_later so that showRatingPromptIfDue stops
 * prompting, then closes the dialog.
 */
package com.drasalio.lehrerapp.util;

import android.content.DialogInterface;

final class DisableReminderClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            AppUtils.disableRatingReminder();
            dialog.dismiss();
        }
    }
