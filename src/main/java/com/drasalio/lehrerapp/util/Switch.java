/*
 * Keeps its own checked flag and mirrors it in the right-hand compound drawable. Every change goes
 * through set, which redraws and notifies only when the value really changes.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;

/**
 * An on/off switch: its text is the label and the mark to its right shows the state. A tap toggles
 * it; the listener hears of every change of the state, whether by a tap, set or switchOff, and of
 * nothing else.
 */
public class Switch extends TextView
{
    private boolean checked;
    private OnSwitchListener listener;


    public Switch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
        // checked starts false, so a new switch shows switch_off without notifying anyone.
        showState();
    }


    public void set(boolean checked)
    {
        if (this.checked != checked)
        {
            this.checked = checked;
            showState();
            if (listener != null)
            {
                listener.onSwitched(getId(), checked);
            }
        }
    }


    /**
     * Setting the current value again does nothing, so switchOff on a switch that is already off
     * stays silent.
     */
    public void switchOff()
    {
        set(false);
    }


    public boolean isChecked()
    {
        return checked;
    }


    public boolean isUnchecked()
    {
        return !checked;
    }


    public void setOnSwitchListener(OnSwitchListener listener)
    {
        this.listener = listener;
    }


    @Override
    public boolean performClick()
    {
        set(!checked);
        // The state is flipped and the listener told before super.performClick, so a click
        // listener already sees the new state.
        return super.performClick();
    }


    private void showState()
    {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? R.drawable.switch_on : R.drawable.switch_off, 0);
    }
}
