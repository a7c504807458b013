/*
 * Keeps the scan state and entitlement flag for a run/cancel control and pushes them to a
 * RunCancelButtonNew view. The click handlers run the registered action and move the state. The
 * state, entitlement and click setters all finish by calling updateView, so the view always
 * reflects the latest values. The state starts as COMPLETE and entitlement starts false, so the
 * view stays disabled until setEntitled(true) is called.
 */
package com.solnotix.eclipse.ui.components.Presenters;

import com.solnotix.core.models.scan.ScanState;
import com.solnotix.eclipse.ui.components.RunCancelButtonNew;

public class RunCancelButtonPresenter {
    private final RunCancelButtonNew view;
    private Runnable onRunAction;
    private Runnable onCancelAction;
    private boolean entitled;
    private ScanState currentState = ScanState.COMPLETE;

    public RunCancelButtonPresenter(RunCancelButtonNew view) {
        this.view = view;
    }

    /**
     * The state is set to RUNNING before the action runs, so a state the action sets synchronously
     * (for example COMPLETE) wins and is then re-rendered. With no run action registered, a click
     * does nothing.
     */
    public void onRunClicked() {
        if (getOnRunAction() != null) {
            setScanState(ScanState.RUNNING);
            getOnRunAction().run();
            updateView();
        }
    }

    /**
     * Unlike run, the action runs first and CANCELLING is set afterwards, so a state the cancel
     * action sets synchronously is overwritten.
     */
    public void onCancelClicked() {
        if (getOnCancelAction() != null) {
            getOnCancelAction().run();
            setScanState(ScanState.CANCELLING);
            updateView();
        }
    }

    public void setScanState(ScanState state) {
        this.currentState = state;
        updateView();
    }

    public ScanState getScanState() {
        return this.currentState;
    }

    public Runnable getOnRunAction() {
        return onRunAction;
    }

    public void setOnRunAction(Runnable action) {
        this.onRunAction = action;
    }

    public Runnable getOnCancelAction() {
        return onCancelAction;
    }

    public void setOnCancelAction(Runnable action) {
        this.onCancelAction = action;
    }

    public boolean getEntitled() {
        return entitled;
    }

    public void setEntitled(boolean isEntitled) {
        this.entitled = isEntitled;
        updateView();
    }

    /**
     * Entitlement is checked before state: while not entitled, only setEnabledState(false) is
     * called, whatever the scan state.
     */
    public void updateView() {
        if (!getEntitled()) {
            view.setEnabledState(false);
            return;
        }
        if (isCancelPending()) {
            view.showCancelingState();
        } else if (isRunning()) {
            view.showRunningState();
        } else {
            view.showNotRunningState();
        }
    }

    public boolean isRunning() {
        if(this.currentState == ScanState.RUNNING){
            return true;
        }
        return false;
    }

    public boolean isCancelPending() {
        if(this.currentState == ScanState.CANCELLING) {
            return true;
        }
        return false;
    }
}
