/*
 * Static entry point of the SDK that holds process-wide state (application context, SDK listeners,
 * recharge generator, window orientation and navigation flag), reads user and app data from the
 * DPaySession singleton, and starts SDK screens through intents. Each data request is forwarded
 * unchanged to TaskDispatcher together with the caller's listener; these methods return nothing,
 * so results can only come back through that listener. init is meant to run first: it caches the
 * application context and starts loading the app details when they are not yet present.
 */
package com.norvania.dpaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.norvania.dpaysdk.activity.DPayActivityFeedBack;
import com.norvania.dpaysdk.activity.DPayActivityLogin;
import com.norvania.dpaysdk.activity.DPayActivityRechargeCenter;
import com.norvania.dpaysdk.activity.DPayActivityShoppingMall;
import com.norvania.dpaysdk.activity.DPayActivityUserCenter;
import com.norvania.dpaysdk.task.CurrencyTask;
import com.norvania.dpaysdk.entity.AppVersionInfo;
import com.norvania.dpaysdk.entity.DPayAppDetail;
import com.norvania.dpaysdk.entity.DPayPurchase;
import com.norvania.dpaysdk.listener.DPayConsumeGoodsListener;
import com.norvania.dpaysdk.listener.DPayFeedbackListener;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.listener.DPayGetGoodsCategoryListListener;
import com.norvania.dpaysdk.listener.DPayGetGoodsDetailListener;
import com.norvania.dpaysdk.listener.DPayGetGoodsListListener;
import com.norvania.dpaysdk.listener.DPayGetGoodsOrderStatusListener;
import com.norvania.dpaysdk.listener.DPayGetGoodsRecordDetailListener;
import com.norvania.dpaysdk.listener.DPayGetMessageListener;
import com.norvania.dpaysdk.listener.DPayGetPurchasedGoodsListListener;
import com.norvania.dpaysdk.listener.DPayGetRechargeStatusListener;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;
import com.norvania.dpaysdk.listener.DPayPurchaseGoodsListener;

import java.util.ArrayList;

/**
 * 支付SDK管理类:提供每一个功能的入口
 */
public class DPayManager {
	
	/**
	 * 应用上下文
	 */
	public static Context appContext   = null;
	
	/**
	 * SDK回调通知
	 */
	public static ArrayList<DPayOnSDKListener> listeners = new ArrayList<DPayOnSDKListener>();
	
	/**
	 * 缓存上下文
	 */
	private static Context cachedContext = null;
	
	/**
	 * 支付生成器
	 */
	private static DPayRechargeGenerator rechargeGenerator = null;
	
	/**
	 * 默认为-1，意味着没有调用setRequestedOrientation()方法
	 */
	private static int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	/**
	 * 默认响应前进后退按钮
	 */
	private static boolean navigationActived = true;
	
	/**
	 * 初始化SDK，应用详情未载入时启动载入任务
	 * 
	 * @param context 上下文
	 */
	public static void init(Context context) {
		// Only the first context is kept, so later init calls never replace it; storing the
		// application context rather than the passed activity avoids holding on to an activity
		// after it is gone.
		if (cachedContext == null) {
			cachedContext = context.getApplicationContext();
		}
		
		// Loading is skipped once a detail with an app id above zero exists, so repeated init
		// calls after a successful load start no new task.
		if (!isAppDetailLoaded()) {
			CurrencyTask.getInstance().execute(CurrencyTask.TAG, false, new Object[]{});
		}
	}
	
	/**
	 * 设置支付窗口方向
	 */
	public static void setRequestedOrientation(int orientation) {
		// Stored without checking; the default SCREEN_ORIENTATION_UNSPECIFIED (-1) is how readers
		// tell that no orientation was requested.
		requestedOrientation = orientation;
	}
	
	public static int getRequestedOrientation() {
		return requestedOrientation;
	}
	
	/**
	 * 是否响应前进后退按钮
	 *
	 */
	public static void setNavigationActived(boolean b) {
		navigationActived = b;
	}
	public static boolean getNavigationActived() {
		return navigationActived;
	}
	
	/**
	 * 返回应用上下文
	 */
	public static Context getApplicationContext() {
		// Falls back to the public appContext when init was never called; returns null if neither
		// has been set.
		if (cachedContext == null && appContext != null) {
			cachedContext = appContext.getApplicationContext();
		}
		
		return cachedContext;
	}
	
	/**
	 * 获取用户id
	 */
	public static int getUserId() {
		// isUserLoggedIn and TaskDispatcher.requestFeedback both depend on this id, with any value
		// of zero or less meaning no user.
		return DPaySession.getInstance().getUser().id;
	}
	
	/**
	 * 返回用户名
	 */
	public static String getUserName() {
		String userName = null;
		
		// Gives null instead of the session's stored name whenever the user id is not positive.
		if (isUserLoggedIn()) {
			userName = DPaySession.getInstance().getUser().userName;
		}
		
		return userName;
	}
	
	/**
	 * 获取用户余额
	 */
	public static float getUserBalance() {
		// Unlike getUserName there is no login check here, so this returns whatever balance the
		// session's current user object holds.
		return DPaySession.getInstance().getUser().balance;
	}
	
	/**
	 * 重置用户信息
	 */
	public static void resetUser() {
		DPaySession.getInstance().resetUser();
	}
	
	/**
	 * 获得SessionID 
	 */
	public static String getSessionId() {
		return DPaySession.getInstance().getTokenId();
	}
	
	/**
	 * 获得应用详情
	 */
	public static DPayAppDetail getAppDetail() {
		return DPaySession.getInstance().getAppDetail();
	}
	
	/**
	 * 获得平台详情
	 */
	public static AppVersionInfo getPlatformDetail() {
		return DPaySession.getInstance().getPlatformDetail();
	}
	
	/**
	 * 判断应用详情是否载入
	 */
	public static boolean isAppDetailLoaded() {
		// Loaded means a detail object exists and its app id is positive; an app id of 0 counts as
		// not loaded, which is what makes init start the load task.
		return (getAppDetail() != null && getAppDetail().getAppId() > 0);
	}
	
	/**
	 * 设置应用密钥
	 */
	public static void setAppKey(String appKey) {
		DPaySession.getInstance().setAppKey(appKey);
	}
	
	/**
	 * 设置应用唯一标识
	 */
	public static void setAppId(String appId) {
		DPaySession.getInstance().setAppId(appId);
	}
	
	/**
	 * 判断平台详情是否载入
	 */
	public static boolean isPlatformDetailLoaded() {
		// TextUtils.isEmpty treats both null and "" as empty, so a missing version string means
		// the platform detail is not loaded.
		return !TextUtils.isEmpty(getPlatformDetail().getVersion());
	}
	
	/**
	 * 用户是否登录
	 */
	public static boolean isUserLoggedIn() {
		// For example, id 0 gives false and id 15 gives true.
		return (getUserId() > 0);
	}
	
	/**
	 * 设置支付订单生成器
	 */
	public static void setRechargeGenerator(DPayRechargeGenerator generator) {
		rechargeGenerator = generator;
	}
	
	/**
	 * 返回支付订单生成器
	 */
	public static DPayRechargeGenerator getRechargeGenerator() {
		return rechargeGenerator;
	}
	
	/**
	 * 添加SDK监听器
	 */
	public static void addOnSDKListener(DPayOnSDKListener listener) {
		// No duplicate check: adding the same listener twice keeps two entries, and each entry
		// must be removed separately.
		listeners.add(listener);
	}
	
	/**
	 * 删除SDK监听器
	 */
	public static void removeOnSDKListener(DPayOnSDKListener listener) {
		// Scans from the end and removes only the last entry equal by identity (==, not equals),
		// then stops; null entries are skipped, and a listener that was never added leaves the
		// list unchanged.
		for(int i = listeners.size() - 1; i >= 0; i--) {
			DPayOnSDKListener savedListener = listeners.get(i);
			
			if (savedListener != null) {
				if (savedListener == listener) {
					listeners.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * 获取帐户详细信息
	 */
	public static void getAccountDetail(DPayGetAccountDetailListener listener) {
		TaskDispatcher.requestAccountDetail(listener);
	}
	
	/**
	 * 获取支付状态
	 * 
	 * @param rechargeId  支付id
	 * @param uRechargeId 用户支付id
	 */
	public static void getRechargeStatus(String rechargeId, String uRechargeId, DPayGetRechargeStatusListener listener) {
		// Both ids are passed on as given; this class does not check them for null or empty.
		TaskDispatcher.requestRechargeStatus(rechargeId, uRechargeId, listener);
	}
	
	/**
	 * 获取道具分类
	 *
	 */
	public static void getGoodsCategoryList(int page, int itemCountPerPage, DPayGetGoodsCategoryListListener listener) {
		TaskDispatcher.requestGoodsCategoryList(page, itemCountPerPage, listener);
	}
	
	/**
	 * 获取道具列表
	 * 
	 * @param categoryId 道具分类id
	 */
	public static void getGoodsList(String consumptionType, int categoryId, int page, int itemCountPerPage, DPayGetGoodsListListener listener) {
		TaskDispatcher.requestGoodsList(consumptionType, categoryId, page, itemCountPerPage, listener);
	}
	
	/**
	 * 获取道具详细购买记录
	 */
	public static void getGoodsRecordDetail(int userId, int goodsId, DPayGetGoodsRecordDetailListener listener) {
		TaskDispatcher.requestGoodsRecordDetail(userId, goodsId, listener);
	}
	
	/**
	 * 获取道具购买记录
	 */
	public static void getPurchasedGoodsList(String consumptionType, int categoryId, int page, int itemCountPerPage, DPayGetPurchasedGoodsListListener listener) {
		TaskDispatcher.requestPurchasedGoodsList(consumptionType, categoryId, page, itemCountPerPage, listener);
	}
	
	/**
	 * 消费道具
	 */
	public static void consumeGoods(int goodsId, int amount, DPayConsumeGoodsListener listener) {
		TaskDispatcher.requestConsumeGoods(goodsId, amount, listener);
	}
	
	/**
	 * 购买道具
	 */
	public static void purchaseGoods(ArrayList<DPayPurchase> goods, DPayPurchaseGoodsListener listener) {
		TaskDispatcher.requestPurchaseGoods(goods, listener);
	}
	
	/**
	 * 获取道具详情
	 * 
	 */
	public static void getGoodsDetail(ArrayList<Integer> goodsIds, DPayGetGoodsDetailListener listener) {
		TaskDispatcher.requestGoodsDetail(goodsIds, listener);
	}
	
	/**
	 * 获取订单状态
	 */
	public static void getGoodsOrderStatus(String orderId, DPayGetGoodsOrderStatusListener listener) {
		TaskDispatcher.requestGoodsOrderStatus(orderId, listener);
	}
	
	/**
	 * 获取消息
	 */
	public static void getMessage(int page, int itemCountPerPage, DPayGetMessageListener listener) {
		TaskDispatcher.requestMessage(page, itemCountPerPage, listener);
	}
	
	/**
	 * 反馈意见
	 */
	public static void feedback(String content, String contact, DPayFeedbackListener listener) {
		TaskDispatcher.requestFeedback(content, contact, listener);
	}

	/**
	 * 显示登录界面
	 * @param requestCode 返回请求号
	 * @param action 意图动作
	 */
	public static void startLoginActivityForResult(Activity activity, int requestCode, String action) {
		// The action is set only when non-empty (for example DPayConfig.Action.ACTION_LOGIN); null
		// or "" leaves the intent without an action, and the result returns to the activity's
		// onActivityResult under requestCode.
		Intent intent = new Intent(activity, DPayActivityLogin.class);
		
		if (!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 显示用户中心界面
	 */
	public static void startUserCenterActivity(Context context) {
		Intent intent = new Intent(context, DPayActivityUserCenter.class);
		context.startActivity(intent);
	}
	
	/**
	 * 显示支付界面
	 */
	public static void startRechargeActivityForResult(Activity activity, int requestCode) {
		// Opens the recharge screen with no amount extra, unlike the overload below.
		Intent intent = new Intent(activity, DPayActivityRechargeCenter.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 显示支付界面
	 */
	public static void startRechargeActivityForResult(Activity activity, int requestCode, int amount) {
		Intent intent = new Intent(activity, DPayActivityRechargeCenter.class);
		// Stored as an int under EXTRA_RECHARGE_AMOUNT, so the receiving screen must read it with
		// the same key and an int getter.
		intent.putExtra(DPayConfig.IntentExtra.EXTRA_RECHARGE_AMOUNT, amount);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 显示道具界面
	 */
	public static void startShoppingMallActivity(Context context) {
		Intent intent = new Intent(context, DPayActivityShoppingMall.class);
		context.startActivity(intent);
	}
	
	/**
	 * 显示意见反馈界面
	 */
	public static void startFeedbackActivity(Context context) {
		Intent intent = new Intent(context, DPayActivityFeedBack.class);
		context.startActivity(intent);
	}
}
