package com.app.hpyx.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录下单流程中的页面，下单完成后一并关闭
 */
public class ActivityTask {

    private static ActivityTask instance;
    /**
     * Weak references, so an activity that finished on its own is not kept alive by the list.
     */
    private static List<WeakReference<Activity>> activityList = new ArrayList<>();

    public static ActivityTask getInstance() {
        if (instance == null) {
            instance = new ActivityTask();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every registered activity that is not already finishing, then empties the list.
     */
    public static void destroyAllActivity() {
        for (WeakReference<Activity> reference : activityList) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
