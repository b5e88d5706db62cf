/*
 * Wraps a view: its touch listener is a TouchForwarder, and two GestureDetectors turn touches into
 * taps through TapGestureListener and into long presses through the inline listener. A tap ends in
 * handleTap and a long press runs the long-tap handler; both then notify ListenerRegistry with a
 * Touch event carrying the widget id.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ny0k.ListenerRegistry;

/**
 * A widget that owns a view and turns its touches into tap and long-tap handler calls. Each one is
 * also told to the runtime's listeners as a Touch event.
 */
public class UiWidget
{
	private final View view;

	private final String id;

	private View.OnClickListener tapHandler = null;

	private View.OnLongClickListener longTapHandler = null;

	boolean tapDisabled = false;

	boolean longTapEnabled = false;

	GestureDetector gestureDetector;

	GestureDetector longTapDetector;

	public UiWidget(View view, String id)
	{
		this.view = view;
		this.id = id;
		gestureDetector = new GestureDetector(view.getContext(), new TapGestureListener(this));
		longTapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent motionEvent)
			{
				// With no long-tap handler the press is neither handled nor reported as LongTap.
				View.OnLongClickListener handler = longTapHandler;
				if (handler != null) {
					handler.onLongClick(UiWidget.this.view);
					ListenerRegistry.notifyListeners("Touch", "LongTap", UiWidget.this.id);
				}
			}
		});
		view.setOnTouchListener(new TouchForwarder(this));
	}

	public void setOnTap(View.OnClickListener handler)
	{
		tapHandler = handler;
	}

	public void setOnLongTap(View.OnLongClickListener handler)
	{
		longTapHandler = handler;
		// Passing null both clears the handler and turns long taps off.
		longTapEnabled = (handler != null);
	}

	public void setEnabled(boolean enabled)
	{
		tapDisabled = !enabled;
	}

	void handleTap()
	{
		if (tapHandler != null) {
			tapHandler.onClick(view);
		}
		// Reported even when no tap handler is set, so tracking sees taps on any widget.
		ListenerRegistry.notifyListeners("Touch", "Tap", id);
	}
}
