/*
 * Neutral button of the rating prompt. It calls sendFeedbackEmail with the Context captured at
 * construction, then dismisses the dialog. Unlike the rate button, it leaves the reminder enabled.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.content.DialogInterface;

final class FeedbackClickListener implements DialogInterface.OnClickListener
    {
        final Context context;


        FeedbackClickListener(final Context context)
        {
            this.context = context;
        }


        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            AppUtils.sendFeedbackEmail(context);
            dialog.dismiss();
        }
    }
