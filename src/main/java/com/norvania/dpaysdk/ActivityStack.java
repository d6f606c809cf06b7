/*
 * Tracks open activities as a stack of weak references so the SDK can close them all at once.
 * addActivity pushes an entry and removeActivity drops the first entry that matches. finishAll
 * pops from the top and finishes each activity still alive. Because the references are weak, the
 * stack does not keep activities in memory.
 */
package com.norvania.dpaysdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;

    private Stack<WeakReference<Activity>> activityStack;

    private ActivityStack() {
        activityStack = new Stack<WeakReference<Activity>>();
    }

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            // WeakReference has no value equality, so match on the referenced activity
            for (int i = 0; i < activityStack.size(); i++) {
                if (activityStack.get(i).get() == activity) {
                    activityStack.remove(i);
                    break;
                }
            }
        }
    }

    public void addActivity(Activity activity) {
        activityStack.push(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes the newest activity first and leaves the stack empty, skipping entries whose
     * activity was already collected.
     */
    public void finishAll() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop().get();
            if (activity != null)
                activity.finish();
        }
    }
}
