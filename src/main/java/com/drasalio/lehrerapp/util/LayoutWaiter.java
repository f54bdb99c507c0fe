/*
 * One-shot helper: constructing it registers the listener, and the first global layout of the
 * view's tree unregisters it and calls onReady.
 */
package com.drasalio.lehrerapp.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for the given view's next layout pass, then calls onReady once.
 */
public abstract class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener
{
    private final View view;


    public LayoutWaiter(View view)
    {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onGlobalLayout()
    {
        // Removed before onReady runs, so a layout that onReady itself triggers doesn't call it
        // again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        onReady();
    }


    protected abstract void onReady();
}
