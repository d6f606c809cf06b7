/*
 * Adds a shake animation for form screens, built once the layout is set, and a helper that shakes
 * an invalid field, focuses it and shows an error toast.
 */
package com.norvania.dpaysdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public abstract class DPayActivityBaseForm extends DPayActivityBase {

    protected Animation shakeAnimation;
    private float shakeCycles = 7;

    @Override
    protected void initContentView() {
        super.initContentView();

        Interpolator interpolator = new CycleInterpolator(shakeCycles);
        // Moves along x by up to 5 pixels; the CycleInterpolator swings it between -5 and +5
        // pixels seven times over 1000 ms.
        shakeAnimation = new TranslateAnimation(0, 5, 0, 0);
        shakeAnimation.setInterpolator(interpolator);
        shakeAnimation.setDuration(1000);
    }

    /**
     * Needs initContentView to have run, since shakeAnimation is built there. A null or empty
     * resName falls back to the generic form error.
     */
    protected void shakeAndShowError(View view, String resName) {
        view.startAnimation(shakeAnimation);
        view.requestFocus();
        if (!TextUtils.isEmpty(resName)) {
            showResToast(resName);
        } else {
            showResToast("dpay_validate_form");
        }
    }

}
