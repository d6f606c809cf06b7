package com.norvania.dpaysdk.entity;

/**
 * One recharge payment method; all fields are public and set directly.
 */
public class DPayRechargePattern {
    /** 支付方式id */
    public int paymentId;

    /** 支付方式类型 */
    public int paymentType;

    /** 支付方式名称 */
    public String payName;

    /** 支付方式图标 */
    public String payImage;
}
