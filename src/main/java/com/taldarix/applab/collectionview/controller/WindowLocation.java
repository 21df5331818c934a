package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.content.delegates.IContentLifecycle;

/**
 * Holds state about one of nine areas in and around the 'in-view' entity
 */
public enum WindowLocation {
    // Location({LifecycleState}, {distance from in-view}, {sub-priority within window}, {enabled})
    IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true),

    /**
     * Positive distances are right and down, negative are left and up, and the magnitude is 1 for
     * NEAR and 2 for FAR. Sub-priority 0 to 3 orders the four locations inside one band: right,
     * down, left, up.
     */
    NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR, 1, 0, true),
    NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR, 1, 1, true),
    NEAR_LEFT(IContentLifecycle.LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(IContentLifecycle.LifecycleState.NEAR, -1, 3, true),

    FAR_RIGHT(IContentLifecycle.LifecycleState.FAR, 2, 0, true),
    FAR_DOWN(IContentLifecycle.LifecycleState.FAR, 2, 1, true),
    FAR_LEFT(IContentLifecycle.LifecycleState.FAR, -2, 2, true),
    FAR_UP(IContentLifecycle.LifecycleState.FAR, -2, 3, true);

    private final IContentLifecycle.LifecycleState _initialState;
    /**
     * Enum constants exist once per class loader, so this state is shared by every user of the
     * enum.
     */
    private IContentLifecycle.LifecycleState _state;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    /**
     * Only _enabled is volatile. Visibility of _state across threads depends on how callers
     * synchronize.
     */
    private volatile boolean _enabled;

    WindowLocation(final IContentLifecycle.LifecycleState initialState,
                   final int distanceFromCenter, final int subPriorityWithinWindow,
                   final boolean enabled) {
        this._initialState = initialState;
        this._state = initialState;
        this._distanceFromCenter = distanceFromCenter;
        this._subPriorityWithinWindow = subPriorityWithinWindow;
        this._enabled = enabled;
    }

    /**
     * Getter and setter for the Lifecycle state of the View at this location.
     */
    public IContentLifecycle.LifecycleState getLifecycleState() {
        return this._state;
    }

    public void setLifecycleState(final IContentLifecycle.LifecycleState state) {
        this._state = state;
    }

    /**
     * Permanent reference values.
     */
    public int getDistanceFromInView() {
        return this._distanceFromCenter;
    }

    public int getSubPriorityWithinWindow() {
        return this._subPriorityWithinWindow;
    }

    /**
     * Getter and setter for whether the View at this location is enabled.
     */
    public boolean isEnabled() {
        return this._enabled;
    }

    public void setEnabled(final boolean enabled) {
        this._enabled = enabled;
    }

    /**
     * Resets the lifecycle state back to its initial value.
     */
    public void reset() {
        // Only the lifecycle state is restored. The enabled flag keeps whatever value it was last
        // set to.
        this._state = this._initialState;
    }
}
