/*
 * Small view helpers: generic findViewById wrappers that let callers assign to their own view type
 * without a cast, and removal of a global layout listener.
 */
package cn.m15.demo.wpalbum.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View相关的工具
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * findViewById, returned as the caller's view type
     */
    public static <T extends View> T findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * findViewById, returned as the caller's view type
     */
    public static <T extends View> T findViewById(View view, int id) {
        return view.findViewById(id);
    }

    public static void removeGlobalOnLayoutListener(View view,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The observer is fetched anew from the view instead of being kept, since a view's
        // ViewTreeObserver can change while it is attached and detached.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
