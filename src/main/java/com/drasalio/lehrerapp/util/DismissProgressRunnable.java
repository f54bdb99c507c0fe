/*
 * hideProgress posts this to the UI thread to dismiss AppUtils' progress toast.
 */
package com.drasalio.lehrerapp.util;

final class DismissProgressRunnable implements Runnable
{
    @Override
    public void run()
    {
        AppUtils.progressToast.dismiss();
    }
}
