package com.example.djgametest;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service: no ads SDK is available, so this keeps the unit id and position the
 * game gives and shows, hides and moves a plain placeholder banner (the word "AD" on a solid bar)
 * on common.activity. Position 0 puts the banner at the top, any other value at the bottom.
 */
public class AdMobControl {
	private static String unitId;
	private static int position;
	private static TextView banner;

	public static void Init(String unitID, int positionNum)
	{
		unitId = unitID;
		position = positionNum;
		final Activity activity = common.activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A banner made for an earlier activity is left behind with it
				if (banner == null || banner.getContext() != activity) {
					banner = new TextView(activity);
					banner.setText("AD");
					banner.setTextColor(Color.WHITE);
					banner.setBackgroundColor(Color.DKGRAY);
					banner.setGravity(Gravity.CENTER);
					banner.setVisibility(View.GONE);
					activity.addContentView(banner, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 100, gravity()));
				}
			}
		});
	}

	public static void Show()
	{
		setVisibility(View.VISIBLE);
	}

	public static void Hide()
	{
		setVisibility(View.GONE);
	}

	public static void ChangePosition(int positionNum)
	{
		position = positionNum;
		common.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (banner != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
					params.gravity = gravity();
					banner.setLayoutParams(params);
				}
			}
		});
	}

	private static void setVisibility(final int visibility)
	{
		common.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (banner != null) {
					banner.setVisibility(visibility);
				}
			}
		});
	}

	private static int gravity()
	{
		return (position == 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
	}
}
