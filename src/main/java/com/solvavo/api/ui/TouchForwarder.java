/*
 * Passes each touch event to the owner's gesture detector and, if long taps are enabled, to its
 * long-tap detector, reporting the event handled when either does.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {

    private UiWidget owner;

    TouchForwarder(UiWidget owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean touch = false;
        boolean longTap = false;
        if (owner.gestureDetector != null) {
            touch = owner.gestureDetector.onTouchEvent(motionEvent);
        }
        if (owner.longTapEnabled && owner.longTapDetector != null) {
            longTap = owner.longTapDetector.onTouchEvent(motionEvent);
        }
        // Both detectors run before this OR, so neither misses an event.
        return touch || longTap;
    }
}
