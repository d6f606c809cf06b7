package com.norvania.dpaysdk.entity;

/**
 * 已购买商品的详细记录
 */
public class DPayGoodsRecordDetail {
    public int goodsId;
    public int goodsType;

    /**
     * 购买数量
     */
    public int buyCount;

    /**
     * 已使用数量
     */
    public int useCount;

    /**
     * 剩余数量
     */
    public int remainCount;
    public int startTime;
    public int expireTime;

    /**
     * The server's number as sent; 0 means not available.
     */
    public int isAvailable;
}
