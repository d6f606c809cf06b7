/*
 * Static bridge that keeps one Activity and shared purchase state. ShowDPay clears the flags and
 * bought amounts, then opens MainActivity from the stored Activity, so SetActivity must run first.
 * Callers then poll CheckFinish, GetPurchaseSuccess and the bought getters, which read the same
 * static fields. Ad calls pass straight to AdMobControl.
 */
package com.example.djgametest;

import android.app.Activity;
import android.content.Intent;

public class common {
	public static Activity activity;
	public static boolean isFinish=false;
	public static boolean isPurchaseSuccess=false;
	/**
	 * These start at 9252525 and keep that value until ResetBoughtQty sets them to 0.
	 */
	public static int boughtGold=9252525;
	public static int boughtGem=9252525;
	public static int boughtCommandPts=9252525;
	public static boolean boughtCheck=false;
	public static int[] buyCount = new int[5];
	public static final int CmdPts=0;
	public static final int GemA=1;
	public static final int GemB=2;
	public static final int GoldA=3;
	public static final int GoldB=4;
	public static void SetActivity(Activity act)
	{
		activity=act;
	
	}
	public static void ShowDPay()
	{
		isFinish=false;
		isPurchaseSuccess=false;
		// Zeroing here stops a new purchase screen from reporting amounts left over from an
		// earlier one.
		ResetBoughtQty();
		// The stored activity is used as the launching context, so it must not be null here.
		Intent intent = new Intent(common.activity, MainActivity.class);
		common.activity.startActivity(intent);
	}
	public static boolean CheckFinish()
	{
		return isFinish;
	}
	public static boolean GetPurchaseSuccess()
	{
		return isPurchaseSuccess;
	}
	public static int GetBoughtGold()
	{
		return boughtGold;
	}
	public static int GetBoughtGem()
	{
		return boughtGem;
	}
	public static int GetBoughtCmdPts()
	{
		return boughtCommandPts;
	}
	public static void ResetBoughtQty()
	{
		boughtGold=0;
		boughtGem=0;
		boughtCommandPts=0;
	}
	public static void InitAdMob(String unitID,int positionNum)
	{
		AdMobControl.Init(unitID,positionNum);
	}
	public static void ShowAdMob()
	{
		AdMobControl.Show();
	}
	public static void HideAdMob()
	{
		AdMobControl.Hide();
	}
	public static void ReposAdMob(int positionNum)
	{
		AdMobControl.ChangePosition(positionNum);
	}
}
