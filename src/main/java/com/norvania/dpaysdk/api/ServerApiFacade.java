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

public class ServerApiFacade {

    /**
     * 获取商品类型列表
     */
    public static BalanceResponse getGoods() {
        return ServerApi.getGoods();
    }

    /**
     * 查询订单信息
     */
    public static RechargeStatusResponse queryRecharge(String rechargeId, String uRechargeId) {
        return ServerApi.queryRecharge(rechargeId, uRechargeId);
    }

    /**
     * 获取充值记录
     */
    public static GoodsCategoryListResponse getRechargeList(int page, int pageSize) {
        return ServerApi.getRechargeList(page, pageSize);
    }

    /**
     * 获取消费记录列表
     */
    public static GoodsSummaryListResponse getConsumptionList(String consumptionType, int categoryId, int page, int pageSize) {
        return ServerApi.getConsumptionList(consumptionType, categoryId, page, pageSize);
    }

    /**
     * 直接购买商品
     */
    public static GoodsRecordDetailResponse buyGoods(int userId, int goodsId) {
        return ServerApi.buyGoods(userId, goodsId);
    }

    /**
     * 获取消费记录分组
     */
    public static GoodsRecordListResponse getConsumptionSummary(String consumptionType, int categoryId, int page, int pageSize) {
        return ServerApi.getConsumptionSummary(consumptionType, categoryId, page, pageSize);
    }

    /**
     * 添加到购物车
     */
    public static ConfirmResponse addToCart(int goodsId, int quantity) {
        return ServerApi.addToCart(goodsId, quantity);
    }

    /**
     * 推交购物车商品
     */
    public static PurchaseResponse submitPurchases(ArrayList<DPayPurchase> purchases) {
        return ServerApi.submitPurchases(purchases);
    }

    /**
     * 从购物车删除商品
     */
    public static GoodsListResponse deleteFromCart(ArrayList<Integer> goodsIds) {
        return ServerApi.deleteFromCart(goodsIds);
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
