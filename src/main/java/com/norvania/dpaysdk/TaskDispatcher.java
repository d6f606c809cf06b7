/*
 * Package-private layer between DPayManager and the task classes: each method builds one task
 * object from the request arguments and the caller's listener, then calls start with a fixed task
 * name string. No method checks its arguments or keeps a reference to the task, so every call
 * starts a fresh task, and how the result reaches the listener is left to the task. All inputs
 * come from the caller except the feedback request, which also reads the current user id.
 */
package com.norvania.dpaysdk;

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
import com.norvania.dpaysdk.listener.DPayPurchaseGoodsListener;
import com.norvania.dpaysdk.task.AccountDetailTask;
import com.norvania.dpaysdk.task.ConsumeGoodsTask;
import com.norvania.dpaysdk.task.FeedbackTask;
import com.norvania.dpaysdk.task.GoodsCategoryListTask;
import com.norvania.dpaysdk.task.GoodsDetailTask;
import com.norvania.dpaysdk.task.GoodsListTask;
import com.norvania.dpaysdk.task.GoodsOrderStatusTask;
import com.norvania.dpaysdk.task.GoodsRecordDetailTask;
import com.norvania.dpaysdk.task.MessageListTask;
import com.norvania.dpaysdk.task.PurchaseGoodsTask;
import com.norvania.dpaysdk.task.PurchasedGoodsListTask;
import com.norvania.dpaysdk.task.RechargeStatusTask;

import java.util.ArrayList;

/**
 * 业务管理
 */
class TaskDispatcher {
	
	/**
	 * 请求帐户详细信息
	 */
	static void requestAccountDetail(DPayGetAccountDetailListener listener) {
		// Account detail is started under the name "task_get_user_balance", so the name passed to
		// start does not match the method name.
		new AccountDetailTask(listener).start("task_get_user_balance");
	}
	
	/**
	 * 请求支付状态
	 */
	static void requestRechargeStatus(String rechargeId, String uRechargeId, DPayGetRechargeStatusListener listener) {
		// Both recharge ids go to the task in the same order they were received.
		new RechargeStatusTask(rechargeId, uRechargeId, listener).start("task_get_recharge_status");
	}
	
	/**
	 * 请求道具分类
	 */
	static void requestGoodsCategoryList(int page, int itemCountPerPage, DPayGetGoodsCategoryListListener listener) {
		new GoodsCategoryListTask(page, itemCountPerPage, listener).start("task_get_goods_category");
	}
	
	/**
	 * 请求道具列表
	 */
	static void requestGoodsList(String consumptionType, int categoryId, int page, int itemCountPerPage, DPayGetGoodsListListener listener) {
		// Paging values and the category id are passed through unchanged; any checks on them are
		// up to the task.
		new GoodsListTask(consumptionType, categoryId, page, itemCountPerPage, listener).start("task_get_goods_list");
	}
	
	/**
	 * 请求道具详细购买记录
	 */
	static void requestGoodsRecordDetail(int userId, int goodsId, DPayGetGoodsRecordDetailListener listener) {
		// The user id comes from the caller here, not from the session as it does for feedback.
		new GoodsRecordDetailTask(userId, goodsId, listener).start("task_get_purchasing_record");
	}
	
	/**
	 * 请求道具购买记录
	 */
	static void requestPurchasedGoodsList(String consumptionType, int categoryId, int page, int itemCountPerPage, DPayGetPurchasedGoodsListListener listener) {
		// Takes the same arguments as requestGoodsList but builds a different task with its own
		// name.
		new PurchasedGoodsListTask(consumptionType, categoryId, page, itemCountPerPage, listener).start("task_get_purchased_goods_list");
	}
	
	/**
	 * 请求消费道具
	 */
	static void requestConsumeGoods(int goodsId, int amount, DPayConsumeGoodsListener listener) {
		new ConsumeGoodsTask(goodsId, amount, listener).start("task_consume_goods");
	}
	
	/**
	 * 请求购买道具
	 */
	static void requestPurchaseGoods(ArrayList<DPayPurchase> goods, DPayPurchaseGoodsListener listener) {
		// The caller's list of purchases is passed to the task as the same object.
		new PurchaseGoodsTask(goods, listener).start("task_purchase_goods");
	}
	
	/**
	 * 请求获取道具详情
	 */
	static void requestGoodsDetail(ArrayList<Integer> goodsIds, DPayGetGoodsDetailListener listener) {
		new GoodsDetailTask(goodsIds, listener).start("task_get_goods_detail_info");
	}
	
	/**
	 * 请求获取订单状态
	 */
	static void requestGoodsOrderStatus(String orderId, DPayGetGoodsOrderStatusListener listener) {
		new GoodsOrderStatusTask(orderId, listener).start("task_get_goods_order_status");
	}
	
	/**
	 * 请求获取信息
	 */
	static void requestMessage(int page, int itemCountPerPage, DPayGetMessageListener listener) {
		new MessageListTask(page, itemCountPerPage, listener).start("task_get_message");
	}
	
	/**
	 * 请求反馈意见
	 */
	static void requestFeedback(String content, String contact, DPayFeedbackListener listener) {
		// The user id is read from the session at call time through DPayManager.getUserId; if
		// nobody is logged in, that id is zero or less and is sent as it is.
		new FeedbackTask(DPayManager.getUserId(), content, contact, listener).start("task_feedback");
	}
}
