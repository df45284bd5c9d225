package com.mirebex.waterapp.app.util;

/**
 * Swipe state that CustomViewPager reads while it intercepts moves: a pending skip lets one move
 * through to the children, and a negative direction keeps the pager on its edge page.
 */
public class SwipeState {
    private static boolean skipPending = false;
    private static int swipeDirection = 0;

    public static boolean isSkipPending() {
        return skipPending;
    }

    public static void clearSkipPending() {
        skipPending = false;
    }

    public static int getSwipeDirection() {
        return swipeDirection;
    }
}
