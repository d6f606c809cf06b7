/*
 * Lists the result codes the SDK reports, each pairing a numeric code with a user-facing Chinese
 * message, and turns raw numeric codes into these constants. getResultCode sends a fixed group of
 * codes to SERVER_ERROR, matches any other code against the constants, and gives OTHER_ERROR when
 * nothing matches.
 */
package com.norvania.dpaysdk;

public enum DPayResultCode {
	
	OTHER_ERROR(-1, "发生未知错误，请联系客服!"),
	
	//网络异常，服务器异常
	NET_ERROR(-2, "网络异常。"),
	SERVER_ERROR(-3, "服务器异常。"),
	
	//请求成功
	SUCCESS(0, "成功"),
	
	REQUEST_DATA_LENGTH_IS_TOO_LONG(6, "发送的请求数据太长。"),
	
	INTERFACE_HAS_DEACTIVATED(10, "接口已经停用，需要升级SDK。"),
	
	SERVER_MAINTENANCE(901, "服务器维护中。"),
	
	INVALIDATE_LOGIN(903,"用户未登录或已过期，请重新登录。"),

	ILLEGAL_REQUEST(907, "非法访问。"),

	APP_UNUSED(908, "应用不可用。"),
	
	EMAIL_SCHEME_ERROR(909, "邮箱格式错误。"),
	
	PASSWORD_ERROR(910, "密码输入有误，请重新输入！"),
	EMAIL_SENT_FAILURE(911, "邮件发送错误。"),
	
	GOODS_NOT_EXIST(912, "商品不存在"),

	USER_HAS_NOT_DETAILS(4001, "用户无详细资料"),
	
	RECHARGE_ID_NOT_EXIST(7001, "交易号不存在。"),
	
	GOODS_NOT_ENOUGH(11002, "商品个数不够"),
	
	BALANCE_NOT_ENOUGH(12001, "余额不足"),
	
	PAYMENT_FAILURE_ORDERED(12007, "下单成功！付款失败！"),
	
	GOODS_PURCHASED(12008, "商品已被购买"),
	
	PAYMENT_ID_NOT_EXIST(22002, "订单不存在"),
	
	FEED_BACK_DATA_SCHEME_ERROR(15001, "反馈内容太长或太短");

	public final int code;
	public final String message;
	
    private DPayResultCode(int resultCode, String msg) {
        this.code = resultCode;
        this.message = msg;
    }

     /**
     * 通过错误码获取当前的相关错误码类对象
     */
    public static DPayResultCode getResultCode(int otherCode) {
    	// Fallback for any code with no match, e.g. 42 gives OTHER_ERROR (-1).
    	DPayResultCode result = OTHER_ERROR;
    	
    	// These raw codes have no constant of their own and are reported as SERVER_ERROR; e.g. 902
    	// gives SERVER_ERROR with its "server error" message.
    	switch (otherCode) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 900:
		case 902:
		case 905:
		case 906:
			result = SERVER_ERROR;
			break;
			
		//其它情况
		default:
			// Linear search over every constant; e.g. 12001 gives BALANCE_NOT_ENOUGH and 0 gives
			// SUCCESS. All codes are distinct, so at most one constant can match even though the
			// loop does not stop early.
			for (DPayResultCode resultCode : DPayResultCode.values()) {
				if (resultCode.code == otherCode) {
					result = resultCode;
				}
			}
			break;
		}
    	
        return result;
    }

    @Override
    public String toString() {
        // E.g. SUCCESS prints as "result code:0 msg:成功".
        return "result code:" + code + " msg:" + message;
    }
}
