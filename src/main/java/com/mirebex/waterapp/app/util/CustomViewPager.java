/*
 * A ViewPager that tracks horizontal drags on one configured edge page and, in some cases,
 * declines to intercept them so they stay with the child views. ACTION_DOWN records the starting x
 * and resets the move counters. Each ACTION_MOVE compares the current x with that start, checks
 * the shared SwipeState, and either returns false or defers to ViewPager. The counters are only
 * logged, on ACTION_UP.
 */
package com.mirebex.waterapp.app.util;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.mirebex.waterapp.app.AppUtils;

public class CustomViewPager extends ViewPager {

    private float touchStartX;
    private float leftMoves;
    private float rightMoves;
    /**
     * Read once from AppUtils.getPageOffset at construction; 0 selects the first-page branch
     * below.
     */
    private int edgePage;

    public interface OnSwipeOutListener {
    }

    private OnSwipeOutListener swipeOutListener;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgePage = AppUtils.getPageOffset(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        Log.d("swipe", e.getAction() + " - ");
        float currentTouch = e.getX();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = currentTouch;
                leftMoves = 0;
                rightMoves = 0;
            } break;

            case MotionEvent.ACTION_MOVE: {
                // A pending skip is consumed by the first move event, and that move is not
                // intercepted.
                if (SwipeState.isSkipPending()) {
                    SwipeState.clearSkipPending();
                    return false;
                }

                // Edge page is the first one
                if (edgePage == 0) {
                    // Finger moved right of its start while on page 0.
                    if (touchStartX < currentTouch && getCurrentItem() == 0) {
                        leftMoves++;
                    } else if (touchStartX > currentTouch && getCurrentItem() == 0 && SwipeState.getSwipeDirection() < 0) {
                        // Counted only when SwipeState reports a negative direction, and the move
                        // is then left to the children.
                        rightMoves++;
                        return false;
                    }
                }

                // Edge page is a later one
                else {
                    // Directions are mirrored relative to the first-page case.
                    if (touchStartX > currentTouch && getCurrentItem() == edgePage) {
                        leftMoves++;
                    } else if (touchStartX < currentTouch && getCurrentItem() == edgePage && SwipeState.getSwipeDirection() < 0) {
                        rightMoves++;
                        return false;
                    }
                }
            }
        }

        // Down events and all other moves fall through to ViewPager's normal interception.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            Log.d("swipe", "movimiento L: " + leftMoves + ", R: " + rightMoves);
        }

        return super.onTouchEvent(e);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

}
