/*
 * Turns any touch inside the frame into one hold gesture reported to a DragFrameController. A down
 * starts it, and an up or cancel ends it. The end is flagged cancelled when the last move left the
 * frame's bounds or the system cancelled the touch. The dragging flag pairs each end report with
 * exactly one start.
 */
package com.ralravik.chatboxview.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the mic button that turns a press into a hold-to-record gesture: pressing starts,
 * lifting the finger ends, and dragging the finger out of the frame before lifting cancels.
 */
public class DragFrameLayout extends FrameLayout {

    /** Told when the hold starts and how it ended. */
    public interface DragFrameController {
        void onDragStart();

        void onDragEnd(boolean cancelled);
    }

    public DragFrameController controller;
    public boolean dragging;
    public boolean outside;

    public DragFrameLayout(Context context) {
        super(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragFrameController(DragFrameController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event sends the whole touch stream to this frame's
        // onTouchEvent, so child views never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A refused down consumes nothing, so the later moves and the up of that gesture are not
        // delivered here and no start is ever reported.
        if (!isEnabled() || controller == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                outside = false;
                setPressed(true);
                controller.onDragStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float x = event.getX();
                    float y = event.getY();
                    // Coordinates are local, so a point at (-1, 10) counts as outside. Only the
                    // last move decides, so dragging back inside clears the flag.
                    outside = x < 0 || y < 0 || x > getWidth() || y > getHeight();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                    controller.onDragEnd(outside || event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                return true;
            default:
                return true;
        }
    }
}
