/*
 * One purchase line: a goods id and a quantity, set directly or copied from a DPayGoods.
 */
package com.norvania.dpaysdk.entity;

public class DPayPurchase {
    /**
     * 商品id
     */
    public int goodsId;

    /**
     * 数量
     */
    public int num;

    public DPayPurchase() {

    }

    /**
     * Takes the goods id and its count as the quantity, and goods must not be null.
     */
    public DPayPurchase(DPayGoods goods) {
        goodsId = goods.id;
        num = goods.count;
    }
}
