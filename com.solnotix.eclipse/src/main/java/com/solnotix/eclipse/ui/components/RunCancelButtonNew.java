package com.solnotix.eclipse.ui.components;

/**
 * This component is used to display a button to run or cancel a scan.
 */
public interface RunCancelButtonNew {

    /**
     * Will always set the state to "running" (cancellable) state.
     */
    public void showRunningState();

    /**
     * Will always set the state to "cancelling" state.
     */
    public void showCancelingState();

    /**
     * Will always set the state to "not running" state.
     */
    public void showNotRunningState();

    /**
     * Will enable/disable composite.
     */
    public void setEnabledState(boolean isEnabled);
}
