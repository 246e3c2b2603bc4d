/*
 * Turns touch events on a view into points keyed by pointer id, with coordinates scaled to [-1, 1]
 * and y pointing up. It passes them to the TouchListener method chosen by the event's action.
 * Every call, from any instance, refills one static map and hands that same map object to the
 * listener. Its contents are therefore valid only until the next event is handled.
 */
package com.fenriro.sdk.effectplayer;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.fenriro.sdk.core.TouchListener;
import com.fenriro.sdk.core.params.TouchParams;

import java.util.HashMap;

public class TouchHandler implements View.OnTouchListener {

    /**
     * Shared by all instances, and cleared and refilled on each event instead of being
     * reallocated.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Long, TouchParams> touchPoints = new HashMap<>(1);
    private final TouchListener handler;

    public TouchHandler(TouchListener v) {
        handler = v;
    }

    /**
     * Clear map with old points and put points from event to map
     *
     * @param event - mouse or touch event
     */
    private static HashMap<Long, TouchParams> collectTouchPoints(View v, MotionEvent event) {

        int start, end;

        // A move event reports every active pointer. Down, up and cancel events report only the
        // pointer at the action index, so a second finger going down delivers just that finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            start = 0;
            end = event.getPointerCount();
        } else {
            start = event.getActionIndex();
            end = start + 1;
        }
        touchPoints.clear();
        for (int i = start; i < end; i++) {
            // normalize to [-1.0, 1.0]
            float x = (-1.f) + (2 * event.getX(i) / v.getWidth());
            float y = (-1.f) + (2 * (v.getHeight() - event.getY(i)) / v.getHeight()); // flip y

            long pointId = event.getPointerId(i);

            touchPoints.put(pointId, new TouchParams(x, y, pointId));
        }

        return touchPoints;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no listener, every event is consumed and nothing is collected.
        if (handler == null) {
            return true;
        }

        // Collection runs before the action check, so actions that fall to the default case still
        // clear and refill the shared map.
        HashMap<Long, TouchParams> touchPoints = collectTouchPoints(v, event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handler.onTouchesBegan(touchPoints);

                return true;

            case MotionEvent.ACTION_MOVE:
                handler.onTouchesMoved(touchPoints);

                return true;

            case MotionEvent.ACTION_CANCEL:
                handler.onTouchesCancelled(touchPoints);

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                handler.onTouchesEnded(touchPoints);

                return true;

            default:
                // Returning false leaves any other action unconsumed.
                return false;
        }
    }
}
