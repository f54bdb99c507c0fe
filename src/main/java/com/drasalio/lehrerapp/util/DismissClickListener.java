/*
 * Closes its dialog. It serves as the OK button of handleMessage's error dialogs.
 */
package com.drasalio.lehrerapp.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
