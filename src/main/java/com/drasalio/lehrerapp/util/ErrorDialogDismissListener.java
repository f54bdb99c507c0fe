/*
 * Removes its error label from AppUtils.openDialogs when the dialog closes, so handleMessage can
 * show that error again.
 */
package com.drasalio.lehrerapp.util;

import android.content.DialogInterface;

final class ErrorDialogDismissListener implements DialogInterface.OnDismissListener
{
    final String key;


    ErrorDialogDismissListener(final String key)
    {
        this.key = key;
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        AppUtils.openDialogs.remove(key);
    }

}
