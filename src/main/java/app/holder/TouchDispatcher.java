/*
 * Touch listener shared by several views, with mode choosing both the target's type and the
 * behaviour. Mode 0 hides the keyboard for a SchoolListActivity, and mode 1 times a press on a
 * PopupController's popup. Mode 2 pans a TouchImageView, and other modes do the same for a
 * TouchImageViewForGlide. Modes 0 and 1 return false, so the view still handles the touch. The
 * image modes return true and consume every event, keeping drag state in the view's own fields
 * between calls.
 */
package app.holder;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.popup.PopupController;

import com.ralravik.eclass.includes.view.TouchImageView;
import com.ralravik.eclass.includes.view.TouchImageViewForGlide;
import com.ralravik.eclass.login.SchoolListActivity;

/**
 * Touch listener shared by several views. Depending on {@code mode}, it
 * hides the soft keyboard on the school list, delays or cancels a popup's
 * pending runnable, or drags a zoomable image.
 */
public final class TouchDispatcher implements View.OnTouchListener {

    public final int mode;
    public final Object target;

    public TouchDispatcher(Object target, int mode) {
        this.mode = mode; this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                InputMethodManager inputMethodManager = (InputMethodManager)
                        ((SchoolListActivity) this.target).getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs on every event of a touch, not just the first.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            case 1:
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                PopupController popupController = (PopupController) this.target;

                // x and y are relative to the touched view and are checked against the popup's
                // width and height. A press inside a showing popup schedules dismissRunnable after
                // 250 ms, and ACTION_UP removes it, so it runs only if the finger stays down at
                // least that long.
                if (action == MotionEvent.ACTION_DOWN
                        && popupController.popup != null
                        && popupController.popup.isShowing()
                        && x >= 0 && x < popupController.popup.getWidth()
                        && y >= 0 && y < popupController.popup.getHeight()) {
                    popupController.anchorView.postDelayed(popupController.dismissRunnable, 250L);
                }

                if (action == MotionEvent.ACTION_UP) {
                    popupController.anchorView.removeCallbacks(popupController.dismissRunnable);
                }

                return false;
            case 2:
                TouchImageView touchImageView = (TouchImageView) this.target;
                // The scale detector sees every event first, so pinch zoom works alongside the pan
                // logic below.
                touchImageView.scaleDetector.onTouchEvent(event);
                PointF currentTouch = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchImageView.lastTouch.set(currentTouch);
                        touchImageView.startTouch.set(touchImageView.lastTouch);
                        // touchMode 1 marks a one-finger drag. startTouch keeps the press point
                        // for the tap test on release.
                        touchImageView.touchMode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchImageView.touchMode = 0;
                        int xDiff = (int) Math.abs(currentTouch.x - touchImageView.startTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - touchImageView.startTouch.y);
                        // A release within 3 pixels of the press point on both axes, for example
                        // offsets 2 and 1, counts as a tap and fires performClick. Moving 3 or
                        // more on either axis does not.
                        if (xDiff < 3 && yDiff < 3) touchImageView.performClick();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting a second finger ends the drag, so the remaining finger does not
                        // pan until a new ACTION_DOWN.
                        touchImageView.touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchImageView.touchMode == 1) {
                            float offsetX = currentTouch.x - touchImageView.lastTouch.x;
                            float offsetY = currentTouch.y - touchImageView.lastTouch.y;
                            // An axis is locked when the zoomed content fits the view. Example:
                            // viewWidth 1080 and contentWidth 800. At zoom 1.2 the content is 960
                            // wide, so deltaX is 0; at zoom 2 it is 1600 wide and the finger
                            // offset is applied.
                            float deltaX = touchImageView.viewWidth >= touchImageView.contentWidth * touchImageView.currentZoom ? 0.0f : offsetX;
                            float deltaY = touchImageView.viewHeight >= touchImageView.contentHeight * touchImageView.currentZoom ? 0.0f : offsetY;
                            touchImageView.matrix.postTranslate(deltaX, deltaY);
                            touchImageView.fixTranslation();
                            // lastTouch moves after each step, so the next ACTION_MOVE adds only
                            // its own offset.
                            touchImageView.lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                }

                // The matrix is reapplied and the view redrawn on every event, including events
                // that changed nothing.
                touchImageView.setImageMatrix(touchImageView.matrix);
                touchImageView.invalidate();
                return true;
            default:
                // Same logic as mode 2, for TouchImageViewForGlide; both blocks must change
                // together to keep the two views alike.
                TouchImageViewForGlide touchImageViewForGlide = (TouchImageViewForGlide) this.target;
                touchImageViewForGlide.scaleDetector.onTouchEvent(event);
                PointF currentTouch2 = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchImageViewForGlide.lastTouch.set(currentTouch2);
                        touchImageViewForGlide.startTouch.set(touchImageViewForGlide.lastTouch);
                        touchImageViewForGlide.touchMode = 1; break;
                    case MotionEvent.ACTION_UP:
                        touchImageViewForGlide.touchMode = 0;
                        int xDiff = (int) Math.abs(currentTouch2.x - touchImageViewForGlide.startTouch.x);
                        int yDiff = (int) Math.abs(currentTouch2.y - touchImageViewForGlide.startTouch.y);
                        if (xDiff < 3 && yDiff < 3) touchImageViewForGlide.performClick(); break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchImageViewForGlide.touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchImageViewForGlide.touchMode == 1) {
                            float offsetX = currentTouch2.x - touchImageViewForGlide.lastTouch.x;
                            float offsetY = currentTouch2.y - touchImageViewForGlide.lastTouch.y;
                            float deltaX = touchImageViewForGlide.viewWidth >= touchImageViewForGlide.contentWidth * touchImageViewForGlide.currentZoom ? 0.0f : offsetX;
                            float deltaY = touchImageViewForGlide.viewHeight >= touchImageViewForGlide.contentHeight * touchImageViewForGlide.currentZoom ? 0.0f : offsetY;
                            touchImageViewForGlide.matrix.postTranslate(deltaX, deltaY);
                            touchImageViewForGlide.fixTranslation();
                            touchImageViewForGlide.lastTouch.set(currentTouch2.x, currentTouch2.y);
                        }
                }

                touchImageViewForGlide.setImageMatrix(touchImageViewForGlide.matrix);
                touchImageViewForGlide.invalidate();
                return true;
        }
    }
}
