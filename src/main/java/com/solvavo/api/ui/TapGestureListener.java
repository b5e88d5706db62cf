/*
 * Calls the owner's handleTap() on a single tap unless its tapDisabled flag is set.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private UiWidget owner;

    TapGestureListener(UiWidget owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        if (!owner.tapDisabled) {
            owner.handleTap();
        }
        return true;
    }
}
