/*
 * An interface with two string-returning methods for the host to implement; it fixes no format for
 * the strings.
 */
package com.norvania.dpaysdk;

/**
 * 商户生成自己的充值ID和附加信息，在创建充值时调用
 */
public interface DPayRechargeGenerator {

    String generateRechargeId();

    String generateRechargeExtra();
}
