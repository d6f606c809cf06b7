package com.norvania.dpaysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * A check box that opens a drop-down below itself: checked shows it, unchecked hides it. A tap
 * outside the drop-down closes it and unchecks the box.
 */
public class SpinnerCheckBox extends CheckBox {

    private PopupWindow dropDown;

    public interface OnViewCreatedListener {
        void onViewCreated(View dropDownItems);
    }

    public SpinnerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates layoutId as the drop-down, replacing any earlier one, and hands it to the listener.
     */
    public void setResIdAndViewCreatedListener(int layoutId, OnViewCreatedListener listener) {
        collapse();
        View content = LayoutInflater.from(getContext()).inflate(layoutId, null);
        dropDown = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dropDown.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dropDown.setOutsideTouchable(true);
        dropDown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setChecked(false);
            }
        });
        listener.onViewCreated(content);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Also called from the super constructor, before any drop-down exists.
        if (dropDown != null) {
            if (checked && !dropDown.isShowing()) {
                dropDown.showAsDropDown(this);
            } else if (!checked && dropDown.isShowing()) {
                dropDown.dismiss();
            }
        }
    }

    /**
     * Hides the drop-down and unchecks the box.
     */
    public void collapse() {
        setChecked(false);
    }
}
