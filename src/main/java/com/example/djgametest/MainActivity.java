/*
 * Connects the main screen to the DPayManager payment SDK and grants in-game rewards for
 * purchases. onCreate sets up the SDK with an app id and key, a recharge-id generator, landscape
 * orientation and an event listener, then wires five buttons that open the SDK's login, mall,
 * recharge and user-center screens or close the activity. Purchases are read from the SDK's
 * purchased-goods list, and each item's count is compared with the counts kept in the shared
 * static common object. The first successful query only records those counts. Later queries add
 * gems, gold or command points for any increase. onDestroy undoes the listener and runnable
 * registrations and sets common.isFinish.
 */
package com.example.djgametest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayRechargeGenerator;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.entity.DPayGoodsRecordItem;
import com.norvania.dpaysdk.listener.DPayGetPurchasedGoodsListListener;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;

import java.util.ArrayList;
import java.util.UUID;

public class MainActivity extends Activity implements View.OnClickListener {

	
	/**
	 * Request codes tell onActivityResult which SDK screen returned; the two values only need to
	 * differ from each other.
	 */
	static final int REQUEST_CODE_LOGIN     = 11;
	static final int REQUEST_CODE_RECHARGE  = 12;	
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * A Handler created without a Looper uses the creating thread's looper, so the posted runnable
	 * runs on the UI thread.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Posted once from onCreate with a 5000 ms delay; it shows the five buttons and hides the
	 * progress bar.
	 */
	Runnable mRefreshViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			findViewById(R.id.login).setVisibility(View.VISIBLE);
			findViewById(R.id.shopping).setVisibility(View.VISIBLE);
			findViewById(R.id.recharge).setVisibility(View.VISIBLE);
			findViewById(R.id.account_manager).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
		}
	};
	

	// ============用于生成商户自己的充值ID========== begin ================
	private DPayRechargeGenerator mGenerator = new DPayRechargeGenerator() {
		// The random UUID gives each call a different id.
		@Override
		public String generateRechargeId() {
			/**
			 * 商户自己的ID生成逻辑。
			 */
			String uRechargeId = "this test recharge id = " + UUID.randomUUID();

			Log.i(TAG, "generateRechargeId " + uRechargeId);
			
			return uRechargeId;
		}

		@Override
		public String generateRechargeExtra() {
			String extra = "this is extra.";
			Log.i(TAG, "generateRechargeExtra " + extra);
			return extra;
		}
	};

	// =============用于生成商户自己的充值ID=========== end ================
	

	// ============获取SDK事件监听接口========== begin ================
	private DPayOnSDKListener mOnSDKListener = new DPayOnSDKListener() {

		@Override
		public void onUserLogout() {
			Log.i(TAG, "onUserLogout");
		}

		@Override
		public void onUserLogin() {
			Log.i(TAG, "onUserLogin");
			// The list is fetched on login only while no baseline of counts has been recorded;
			// once boughtCheck is true, logging in triggers no query.
			if(!common.boughtCheck)
			{
				DPayManager.getPurchasedGoodsList("0", 0, 1, 100, mOnPurchaseGoodsListListener);
			}
		}

		@Override
		public void onSDKExit() {
			Log.i(TAG, "onSDKExit");
			// Re-querying whenever the SDK exits lets purchases made inside the SDK screens be
			// credited.
			DPayManager.getPurchasedGoodsList("0", 0, 1, 100, mOnPurchaseGoodsListListener);
		}

	};

	// =============获取SDK事件监听接口========== end ===============
	// ============获取已购买商品列表接口=========== begin ================	
	private DPayGetPurchasedGoodsListListener mOnPurchaseGoodsListListener = new DPayGetPurchasedGoodsListListener() {
		
		// Non-success results change nothing, not even boughtCheck, so the next query is still
		// treated as the baseline.
		@Override
		public void onGetPurchasedGoodsList(DPayResultCode resultCode, ArrayList<DPayGoodsRecordItem> goods) {
			// 按已购买数量的增量发放宝石、金币和指挥点
			if (resultCode == DPayResultCode.SUCCESS) {
				// Product ids map to buyCount slots as 328→0, 324→1, 325→2, 326→3, 327→4; ids
				// outside these are ignored.
				for (int i = 0; i < goods.size(); i++) {
					DPayGoods item = goods.get(i).goods;
					int delta = 0;
					int delta2 = 0;
					int delta3 = 0;
					int delta4 = 0;
					int delta5 = 0;
					switch (item.id) 
					{
						case 324:
							if(common.boughtCheck)
							{
								// For example, buyCount[1] = 2 and a reported count of 5 give
								// delta 3, which adds 150 gems and marks a purchase. A count equal
								// to or below the stored one adds nothing.
								delta = item.count - common.buyCount[1];
								if(delta > 0)
								{
									common.boughtGem += delta * 50;
									common.isPurchaseSuccess = true;
								}
							}
							// The count is stored even on the baseline pass or when delta ≤ 0, so
							// the next response is compared with the latest figure.
							common.buyCount[1] = item.count;
							break;
						case 327://35万金币
							if(common.boughtCheck)
							{
								delta3 = item.count - common.buyCount[4];
								if(delta3 > 0)
								{
									common.boughtGold += delta3 * 350000;
									common.isPurchaseSuccess = true;
								}
							}
							common.buyCount[4] = item.count;
							break;
						case 326:
							if(common.boughtCheck)
							{
								delta4 = item.count - common.buyCount[3];
								if(delta4 > 0)
								{
									common.boughtGold += delta4 * 100000;
									common.isPurchaseSuccess = true;
								}
							}
							common.buyCount[3] = item.count;
							break;
						case 328:
							if(common.boughtCheck)
							{
								delta5 = item.count - common.buyCount[0];
								if(delta5 > 0)
								{
									// Each unit of product 328 adds 100 command points;
									// isPurchaseSuccess is set but not cleared here.
									common.boughtCommandPts += delta5 * 100;
									common.isPurchaseSuccess = true;
								}
							}
							common.buyCount[0] = item.count;
							break;
						case 325:
						    if(common.boughtCheck)
						    {
						    	delta2 = item.count - common.buyCount[2];
						    	if(delta2 > 0)
						    	{
						    		common.boughtGem += delta2 * 170;
						    		common.isPurchaseSuccess = true;
						    	}
						    }
						    common.buyCount[2] = item.count;
						default:
							break;
					}
				}
				// The first successful response only fills buyCount. Purchases already present
				// then are treated as the baseline, and only increases reported by later responses
				// are credited.
				if(!common.boughtCheck)
				{
					common.boughtCheck = true;
				}
				
			}

		}
	};
	
	// =============获取已购买商品列表接口=========== end ================	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// The buttons are revealed after a fixed 5 s, whatever the state of SDK initialization.
		mHandler.postDelayed(mRefreshViewRunnable, 5000);
		
		

		// ============初始化递乐平台SDK========== begin ================
		DPayManager.init(this);
		
		// =============初始化递乐平台SDK=========== end ================
		
		
		// ============注入APPID和APPKEY========== begin ================
		DPayManager.setAppId("YOUR_APP_ID");
		DPayManager.setAppKey("YOUR_APP_KEY");

		// =============注入APPID和APPKEY=========== end ================

		
		// ============注入充值ID生成方案======== begin ================
		DPayManager.setRechargeGenerator(mGenerator);

		// =============注入充值ID生成方案======== end ================
		
		// ============设置默认的SDK打开方向======== begin ================
		DPayManager.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// =============设置默认的SDK打开方向======= end ================
		

		// ============设置对SDK事件的监听======== begin ================
		DPayManager.addOnSDKListener(mOnSDKListener);

		// =============设置对SDK事件的监听========== end ================
		setContentView(R.layout.activity_main);
		// Each button routes to onClick, which switches on the view id.
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.shopping).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.account_manager).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// ============在回收资源时，请用与设置相反的API============= begin ===========
		mHandler.removeCallbacks(mRefreshViewRunnable);
		// 移除对SDK事件回调接口的监听
		DPayManager.removeOnSDKListener(mOnSDKListener);

		// ============在回收资源时，请用与设置相反的API============= end ===========
        common.isFinish = true;
		// common.isFinish is set before the superclass teardown.
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// 用户登录时调用,REQUEST_CODE_LOGIN是调用时传递的requestCode;
			// 任意设置不影响返回结果的值,便于OnActivityResult区分返回请求
			// "com.norvania.dpaysdk.LoginActivity.third_party"恒定值，不要修改

			// 判断用户是否登录的API
			if (!DPayManager.isUserLoggedIn()) {
				// 启动SDK登录页面 REQUEST_CODE_LOGIN需要唯一标示设置
				DPayManager.startLoginActivityForResult(MainActivity.this, REQUEST_CODE_LOGIN, "com.norvania.dpaysdk.LoginActivity.third_party");
			} else {
				// 启动SDK用户中心页面
				DPayManager.startUserCenterActivity(this);
			}
			break;

		case R.id.shopping:
			// Fetching the baseline before the mall opens means purchases made there count as
			// increases when onSDKExit queries again.
			if(!common.boughtCheck)
			{
				DPayManager.getPurchasedGoodsList("0", 0, 1, 100, mOnPurchaseGoodsListListener);
			}
			// 查询商品信息，并跳转到商城页面
			DPayManager.startShoppingMallActivity(MainActivity.this);
			break;

		case R.id.recharge:
			
			// 有充值请求是调用,REQUEST_CODE_RECHARGE是调用时传递的requestCode;
			// 任意设置不影响返回结果的值,便于OnActivityResult区分返回请求
			DPayManager.startRechargeActivityForResult(MainActivity.this, REQUEST_CODE_RECHARGE);
			break;

		case R.id.account_manager:

			// 启动SDK用户中心页面
			DPayManager.startUserCenterActivity(this);
			break;
		case R.id.back:
			// finish() leads to onDestroy, which removes the listener and sets common.isFinish.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_LOGIN: // 处理登录返回
			
			// Login success is judged by querying the SDK's state, not by resultCode.
			if (DPayManager.isUserLoggedIn()) {
				Log.i(TAG,  "REQUEST_CODE_LOGIN");			
				Log.i(TAG,  "isUserLoggedIn" + DPayManager.getUserId());			
			}
			
			break;
		case REQUEST_CODE_RECHARGE:// 充值回调
			
			if (resultCode == RESULT_OK) {
				// If the result extra is missing, rechargeResult falls back to 2.
				int rechargeResult = data.getExtras().getInt("extra_recharge_result", 2);
				String rechargeId = data.getExtras().getString("extra_recharge_id");
				String uRechargeId = data.getExtras().getString("extra_urecharge_id");
				String extra = data.getExtras().getString("extra_recharge_extra");
				
				Log.i(TAG,  "REQUEST_CODE_RECHARGE" + rechargeId + " uRechargeId" + uRechargeId  + " extra"  + extra + " rechargeResult " + rechargeResult);
			}			
			
			break;

		default:
			// Unrecognized request codes go to the default Activity handling.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}
		
}
