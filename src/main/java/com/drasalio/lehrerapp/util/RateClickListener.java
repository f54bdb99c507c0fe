/*
 * Positive button of the rating prompt. It calls openMarketPage with the Context captured when the
 * prompt was built, which also disables future reminders, then dismisses the dialog.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.content.DialogInterface;

final class RateClickListener implements DialogInterface.OnClickListener
    {
        final Context context;


        RateClickListener(final Context context)
        {
            this.context = context;
        }


        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            AppUtils.openMarketPage(context);
            dialog.dismiss();
        }
    }
