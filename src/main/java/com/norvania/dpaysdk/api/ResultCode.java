/*
 * Maps each numeric result code from the server to a constant with a fixed message. fromValue
 * turns a raw int into its constant, and any code not listed becomes OTHER_ERROR.
 */
package com.norvania.dpaysdk.api;

/**
 * 服务器返回的结果码。Holds every DPayResultCode constant with the same code and message, plus the
 * codes only the SDK itself acts on (token, public key and account codes).
 */
public enum ResultCode {

    /**
     * fromValue returns this for its own code -1 and also for every code not listed below.
     */
    OTHER_ERROR(-1, "发生未知错误，请联系客服!"),

    //网络异常，服务器异常
    NET_ERROR(-2, "网络异常。"),
    SERVER_ERROR(-3, "服务器异常。"),

    //请求成功
    SUCCESS(0, "成功"),

    REQUEST_DATA_LENGTH_IS_TOO_LONG(6, "发送的请求数据太长。"),

    INTERFACE_HAS_DEACTIVATED(10, "接口已经停用，需要升级SDK。"),

    SERVER_MAINTENANCE(901, "服务器维护中。"),

    // 令牌失效时重新请求令牌
    INVALIDATE_TOKEN(902, "令牌无效。"),

    INVALIDATE_LOGIN(903, "用户未登录或已过期，请重新登录。"),

    // 公钥失效时服务器返回新的公钥
    INVALIDATE_PUBLIC_KEY(905, "公钥无效。"),

    ILLEGAL_REQUEST(907, "非法访问。"),

    APP_UNUSED(908, "应用不可用。"),

    EMAIL_SCHEME_ERROR(909, "邮箱格式错误。"),

    PASSWORD_ERROR(910, "密码输入有误，请重新输入！"),
    EMAIL_SENT_FAILURE(911, "邮件发送错误。"),

    GOODS_NOT_EXIST(912, "商品不存在"),

    USER_NOT_EXIST(2001, "用户不存在。"),
    USER_FORBIDDEN(2002, "用户已被禁用。"),

    USER_ALREADY_EXIST(3001, "用户名已存在。"),

    USER_HAS_NOT_DETAILS(4001, "用户无详细资料"),

    RECHARGE_ID_NOT_EXIST(7001, "交易号不存在。"),

    GOODS_NOT_ENOUGH(11002, "商品个数不够"),

    BALANCE_NOT_ENOUGH(12001, "余额不足"),

    PAYMENT_FAILURE_ORDERED(12007, "下单成功！付款失败！"),

    GOODS_PURCHASED(12008, "商品已被购买"),

    PAYMENT_ID_NOT_EXIST(22002, "订单不存在"),

    /**
     * This is declared after 22002, but declaration order has no effect on the lookup in
     * fromValue.
     */
    FEED_BACK_DATA_SCHEME_ERROR(15001, "反馈内容太长或太短");

    public final int code;
    public final String message;

    private ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 通过服务器返回的错误码获取结果码，未知的错误码返回{@link #OTHER_ERROR}
     */
    public static ResultCode fromValue(int value) {
        // A linear scan of values(). All listed codes are distinct, so each number maps to exactly
        // one constant; for example, 12001 gives BALANCE_NOT_ENOUGH and 42 gives OTHER_ERROR.
        for (ResultCode resultCode : values()) {
            if (resultCode.code == value) {
                return resultCode;
            }
        }
        return OTHER_ERROR;
    }
}
