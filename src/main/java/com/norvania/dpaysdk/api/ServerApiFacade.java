/*
 * Forwards twelve of ServerApi's calls without change: balance, recharge query, goods categories,
 * goods list, purchased-goods list, goods record detail, consumption, purchase submission, goods
 * detail, order, notices and feedback. Each method is one delegating call. Results, including null
 * returns and the single resend after a token refresh, are exactly those of ServerApi. Login,
 * registration, password, mail and recharge-creation calls are not reachable through this class.
 */
package com.norvania.dpaysdk.api;

import com.norvania.dpaysdk.response.BalanceResponse;
import com.norvania.dpaysdk.response.ConfirmResponse;
import com.norvania.dpaysdk.response.GoodsCategoryListResponse;
import com.norvania.dpaysdk.response.GoodsListResponse;
import com.norvania.dpaysdk.response.GoodsOrderResponse;
import com.norvania.dpaysdk.response.GoodsRecordDetailResponse;
import com.norvania.dpaysdk.response.GoodsRecordListResponse;
import com.norvania.dpaysdk.response.GoodsSummaryListResponse;
import com.norvania.dpaysdk.response.MessageListResponse;
import com.norvania.dpaysdk.response.PurchaseResponse;
import com.norvania.dpaysdk.response.RechargeStatusResponse;
import com.norvania.dpaysdk.response.SimpleResponse;
import com.norvania.dpaysdk.entity.DPayPurchase;

import java.util.ArrayList;

/**
 * Holds no state and adds no checks or conversions between the caller and ServerApi.
 */
public class ServerApiFacade {

    /**
     * 获取账户余额
     */
    public static BalanceResponse getAccountBalance() {
        return ServerApi.getAccountBalance();
    }

    /**
     * 查询订单信息
     */
    public static RechargeStatusResponse queryRecharge(String rechargeId, String uRechargeId) {
        return ServerApi.queryRecharge(rechargeId, uRechargeId);
    }

    /**
     * 获取商品分类列表
     */
    public static GoodsCategoryListResponse getGoodsCategoryList(int page, int pageSize) {
        // The facade's pageSize argument is passed as ServerApi's size parameter.
        return ServerApi.getGoodsCategoryList(page, pageSize);
    }

    /**
     * 获取商品列表
     */
    public static GoodsSummaryListResponse getGoodsList(String consumptionType, int categoryId, int page, int pageSize) {
        return ServerApi.getGoodsList(consumptionType, categoryId, page, pageSize);
    }

    /**
     * 获取已购商品详情
     */
    public static GoodsRecordDetailResponse getGoodsRecordDetail(int userId, int goodsId) {
        return ServerApi.getGoodsRecordDetail(userId, goodsId);
    }

    /**
     * 获取已购商品列表
     */
    public static GoodsRecordListResponse getPurchasedGoodsList(String consumptionType, int categoryId, int page, int pageSize) {
        return ServerApi.getPurchasedGoodsList(consumptionType, categoryId, page, pageSize);
    }

    /**
     * 消耗商品
     */
    public static ConfirmResponse consumeGoods(int goodsId, int quantity) {
        // As in ServerApi, the consume request can be sent twice when the first reply rejects the
        // token.
        return ServerApi.consumeGoods(goodsId, quantity);
    }

    /**
     * 推交购物车商品
     */
    public static PurchaseResponse submitPurchases(ArrayList<DPayPurchase> purchases) {
        // The purchases list is handed on as is; ServerApi builds the order request from it.
        return ServerApi.submitPurchases(purchases);
    }

    /**
     * 获取商品详情
     */
    public static GoodsListResponse getGoodsDetail(ArrayList<Integer> goodsIds) {
        return ServerApi.getGoodsDetail(goodsIds);
    }

    /**
     * 获取订单信息
     */
    public static GoodsOrderResponse getOrder(String orderId) {
        return ServerApi.getOrder(orderId);
    }

    /**
     * 获取公告或消息
     */
    public static MessageListResponse getNoticeList(int page, int pageSize) {
        return ServerApi.getNoticeList(page, pageSize);
    }

    /**
     * 提交意见反馈
     */
    public static SimpleResponse submitFeedback(int userId, String content, String contact) {
        return ServerApi.submitFeedback(userId, content, contact);
    }
}
