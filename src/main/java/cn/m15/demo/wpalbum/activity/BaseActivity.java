/*
 * Gives the app's activities a shared base class, and a static check that lets a late callback
 * skip its work when the activity has gone away.
 */
package cn.m15.demo.wpalbum.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Whether a late callback may still touch the activity's views.
     *
     * @param activity may be null, e.g. a fragment's getActivity() after it was detached
     * @return true only while the activity exists and is neither finishing nor destroyed
     */
    public static boolean isAvailable(BaseActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
