package com.norvania.dpaysdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

/**
 * An indeterminate progress spinner, shown in its own window or dialog by the caller.
 */
public class LoadingWindow {

    private final ProgressBar view;

    public LoadingWindow(Activity activity) {
        view = new ProgressBar(activity);
        view.setIndeterminate(true);
    }

    public View getView() {
        return view;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
