package com.baidu.view;

import android.util.SparseArray;
import android.view.View;

/**
 * A base OnClickListener implementation to prevent rapid repeated clicks
 * by imposing a minimum delay (debounce interval) between consecutive clicks.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    // Minimum time interval between allowed clicks (in milliseconds)
    private static final long MIN_CLICK_INTERVAL = 3000;

    // Stores the last click time per View ID
    private SparseArray<Long> lastClickTimes = new SparseArray<>();

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Times are keyed by view id, so one listener instance shared by views with the same id
        // (or with NO_ID) also shares a single debounce window.
        Long lastClickTime = lastClickTimes.get(view.getId(), -1L);

        // The first click always passes because the stored default is -1, so the gap is the full
        // current time. Later clicks on the same view id pass only when more than 3000 ms have
        // elapsed; a click at exactly 3000 ms is ignored and does not reset the timer.
        if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTimes.put(view.getId(), currentTime);
            onDebouncedClick(view);
        }
        // Else: Ignore the click if it's within the debounce interval
    }

    /**
     * User-defined callback for click handling.
     *
     * @param view The View that was clicked.
     */
    public abstract void onDebouncedClick(View view);
}
