/*
 * A plain holder for one goods category; its fields are public and set directly.
 */
package com.norvania.dpaysdk.entity;

/**
 * 商品类型
 */
public class DPayGoodsCategory {
    public int id;
    public String name;

    /**
     * 类型图片
     */
    public String image;
    public String description;
}
