/*
 * One listener may serve several switches, told apart by switchId.
 */
package com.drasalio.lehrerapp.util;

/**
 * Told when a Switch changes; switchId is the switch's view id.
 */
public interface OnSwitchListener
{
    void onSwitched(int switchId, boolean isSwitched);
}
