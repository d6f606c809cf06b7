/*
 * Pairs a goods item with a category, and both public fields start null.
 */
package com.norvania.dpaysdk.entity;

public class DPayGoodsRecordItem {
    public DPayGoodsCategory category;
    public DPayGoods goods;
}
