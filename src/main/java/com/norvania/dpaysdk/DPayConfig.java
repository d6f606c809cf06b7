/*
 * Groups the SDK's shared constants into nested holder classes: the intent action for the login
 * screen, numeric recharge status codes, numeric item consumption types with a lookup that turns a
 * type into display text, and the intent extra keys used to pass recharge data between screens.
 * DPayManager reads EXTRA_RECHARGE_AMOUNT when it starts the recharge screen with a preset amount.
 */
package com.norvania.dpaysdk;

public class DPayConfig {
	
	//意图常量-----------------------------------------------------------
	public static final class Action {
		/**
		 * 登录
		 */
		public static final String ACTION_LOGIN = "com.norvania.dpaysdk.LoginActivity.third_party";
	}
	
	/**
	 * Recharge states as plain ints: 0 pending, 1 credited, 2 failed; code comparing a status must
	 * use these exact values.
	 */
	public static final class RechargeStatus {
		/**
		 * 未到账（待处理）
		 */
		public static final int UNTRANSFERED = 0;
		
		/**
		 * 已经到账
		 */
		public static final int TRANSFERED   = 1;
		
		/**
		 * 到账失败
		 */
		public static final int TRANSFER_FAILED = 2;
	}
	
	/**
	 * 道具消费类型
	 */
	public static final class ConsumptionType {
		
		/**
		 * 未定义
		 */
		public static final int UNDEFINED            = 0;
		
		/**
		 * 消耗型
		 */
		public static final int CONSUMPTION          = 1;
		
		/**
		 * 非消耗型 
		 */
		public static final int NOT_CONSUMPTION      = 2;
		
		/**
		 * 订阅型 
		 */
		public static final int SUBSCRIBE            = 3;
		
		/**
		 * Starts from the "undefined" text and overwrites it only for the three known types, so
		 * UNDEFINED (0) and any unknown value such as 7 both return the default text.
		 */
		public static String getConsumptionText(int type){
			String consumptionText = "未定义道具类型";
			switch (type) {
			case CONSUMPTION:
				consumptionText = "消耗型道具";
				break;
			case NOT_CONSUMPTION:
				consumptionText = "非消耗型道具";
				break;
			case SUBSCRIBE:
				// No break is needed because this is the last case before the switch ends.
				consumptionText = "订阅型道具";
		}
			return consumptionText;
	    }
	}
	
	//intent参数-----------------------------------------------------------
	public static final class IntentExtra {
		public static final String EXTRA_RECHARGE_ID = "extra_recharge_id";
		public static final String EXTRA_RECHARGE_RESULT = "extra_recharge_result";
		public static final String EXTRA_RECHARGE_AMOUNT = "extra_recharge_amount";
		public static final String EXTRA_RECHARGE_EXTRA = "extra_recharge_extra";
		
		/**
		 * Distinct from EXTRA_RECHARGE_ID, so both ids can travel in the same intent without
		 * overwriting each other.
		 */
		public static final String EXTRA_URECHARGE_ID = "extra_urecharge_id";
	}
	
}
