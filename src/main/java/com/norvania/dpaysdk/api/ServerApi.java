/*
 * Wraps each billing server call in a static method. Each method builds a request, posts it with
 * NetClient to one fixed endpoint and wraps the raw reply in a typed response. After the first
 * send, every public call passes its request and response to executeWithTokenRetry. That method
 * acts only when the server reports INVALIDATE_TOKEN: it runs requestToken to get a new session
 * and resends the same request, and a non-null result replaces the first response. requestToken is
 * the one place the shared DPaySession singleton is changed. It stores the session id on success,
 * and it installs a new public key and regenerates keys when the server rejects the key. Each
 * method catches MalformedURLException itself, so a URL that cannot be built gives a null (or
 * partly built) result instead of an exception.
 */
package com.norvania.dpaysdk.api;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.request.AgreementUrlRequest;
import com.norvania.dpaysdk.request.AppDetailRequest;
import com.norvania.dpaysdk.request.BalanceRequest;
import com.norvania.dpaysdk.request.BaseRequest;
import com.norvania.dpaysdk.request.BindMailRequest;
import com.norvania.dpaysdk.request.ChangePasswordRequest;
import com.norvania.dpaysdk.request.ConsumeGoodsRequest;
import com.norvania.dpaysdk.request.FeedbackRequest;
import com.norvania.dpaysdk.request.GoodsCategoryListRequest;
import com.norvania.dpaysdk.request.GoodsIdsRequest;
import com.norvania.dpaysdk.request.GoodsListRequest;
import com.norvania.dpaysdk.request.LoginRequest;
import com.norvania.dpaysdk.request.LogoutRequest;
import com.norvania.dpaysdk.request.MessageListRequest;
import com.norvania.dpaysdk.request.OrderRequest;
import com.norvania.dpaysdk.request.PayPatternListRequest;
import com.norvania.dpaysdk.request.PlatformDetailRequest;
import com.norvania.dpaysdk.request.PurchaseOrderRequest;
import com.norvania.dpaysdk.request.PurchasedGoodsListRequest;
import com.norvania.dpaysdk.request.RechargeQueryRequest;
import com.norvania.dpaysdk.request.RechargeRequest;
import com.norvania.dpaysdk.request.RegisterRequest;
import com.norvania.dpaysdk.request.ResetPasswordRequest;
import com.norvania.dpaysdk.request.SdkInitRequest;
import com.norvania.dpaysdk.request.UserGoodsRequest;
import com.norvania.dpaysdk.request.UserNameRequest;
import com.norvania.dpaysdk.response.AccountBalanceResponse;
import com.norvania.dpaysdk.response.AppDetailResponse;
import com.norvania.dpaysdk.response.AppInfoResponse;
import com.norvania.dpaysdk.response.BalanceResponse;
import com.norvania.dpaysdk.response.BaseResponse;
import com.norvania.dpaysdk.response.ConfirmResponse;
import com.norvania.dpaysdk.response.DefaultResponse;
import com.norvania.dpaysdk.response.EmptyResponse;
import com.norvania.dpaysdk.response.GoodsCategoryListResponse;
import com.norvania.dpaysdk.response.GoodsListResponse;
import com.norvania.dpaysdk.response.GoodsOrderResponse;
import com.norvania.dpaysdk.response.GoodsRecordDetailResponse;
import com.norvania.dpaysdk.response.GoodsRecordListResponse;
import com.norvania.dpaysdk.response.GoodsSummaryListResponse;
import com.norvania.dpaysdk.response.LogoutResponse;
import com.norvania.dpaysdk.response.MessageListResponse;
import com.norvania.dpaysdk.response.PayPatternListResponse;
import com.norvania.dpaysdk.response.PurchaseResponse;
import com.norvania.dpaysdk.response.RawResponse;
import com.norvania.dpaysdk.response.RechargeStatusResponse;
import com.norvania.dpaysdk.response.RechargeTokenResponse;
import com.norvania.dpaysdk.response.SessionResponse;
import com.norvania.dpaysdk.response.SimpleResponse;
import com.norvania.dpaysdk.response.UrlResponse;
import com.norvania.dpaysdk.response.UserInfoResponse;
import com.norvania.dpaysdk.response.UserNameResponse;
import com.norvania.dpaysdk.response.VoidResponse;
import com.norvania.dpaysdk.entity.DPayPurchase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Has no fields and every member is static, so the only state these calls share is the DPaySession
 * singleton and whatever NetClient keeps.
 */
public class ServerApi {

	/**
	 * Gets a fresh session by sending SdkInitRequest, looping while the server answers
	 * INVALIDATE_PUBLIC_KEY. On SUCCESS the session id is stored as the token id in DPaySession
	 * before returning. Any other result code is returned as is without touching the session, so
	 * callers must check getResult() themselves, as executeWithTokenRetry does.
	 */
	private static SessionResponse requestToken() {
		SessionResponse response = null;

        try {
            // 公钥失效时，更新公钥后重新请求
            while (true) {
                // A new request object is built on each pass, so a retry is constructed only after
                // the previous pass has stored the new public key and regenerated keys.
                SdkInitRequest request = new SdkInitRequest();
                RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
                response = new SessionResponse(netRes);

                ResultCode rcd = response.getResult();

                if (rcd == ResultCode.SUCCESS) {
                    // Saved into the shared session before returning; executeWithTokenRetry
                    // resends a request only after this success path has run.
                    DPaySession.getInstance().setTokenId(response.getSessionId());
                    return response;
                }

                if (rcd == ResultCode.INVALIDATE_PUBLIC_KEY) {
                    // The reply's key is stored first, then generateKeys is called, then the loop
                    // sends again. There is no attempt counter: the loop ends only on a result
                    // code other than INVALIDATE_PUBLIC_KEY.
                    DPaySession.getInstance().setPublicKey(response.getPublicKey());
                    DPaySession.getInstance().generateKeys();
                    continue;
                } else
                    return response;
            }
        }  catch (MalformedURLException e) {
            // Reached only if the endpoint URL cannot be parsed. The method then returns whatever
            // the last completed pass produced, or null if no pass completed.
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Template shared by every public method below. It sends once, wraps the reply, then hands the
	 * request and that first response to executeWithTokenRetry. A non-null result means the token
	 * was refreshed and the same request resent, so that reply is wrapped again and replaces the
	 * first. A null result keeps the first response, whatever its code. Example: a first reply of
	 * INVALIDATE_TOKEN followed by a successful refresh returns the resent reply; a first reply
	 * with any other code is returned unchanged.
	 */
	public static UserInfoResponse login(String uName, String passwd){
        UserInfoResponse response = null;
        try {
            LoginRequest request = new LoginRequest(uName, passwd);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            // The first reply must be wrapped before the retry check, because
            // executeWithTokenRetry reads the result code from this response object.
            response = new UserInfoResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            // Null means no resend happened: either the first result was not INVALIDATE_TOKEN, or
            // the token refresh did not end in SUCCESS.
            if(netRes != null){
                response = new UserInfoResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Same send-then-retry sequence as login, with the reply parsed as an AccountBalanceResponse.
	 */
	public static AccountBalanceResponse register(String userName, String password){
        AccountBalanceResponse response = null;
        try {
            RegisterRequest request = new RegisterRequest(userName, password);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new AccountBalanceResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new AccountBalanceResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	// =========================================== 用户中心相关的请求 ==========================================//
	public static LogoutResponse logout(int userId){
        LogoutResponse response = null;
        try {
            LogoutRequest request = new LogoutRequest(userId);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new LogoutResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new LogoutResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * The user name and both passwords are passed into ChangePasswordRequest without any check
	 * here. The reply is parsed as a VoidResponse, after a resend if the token was rejected.
	 */
	public static VoidResponse changePassword(String uName, String oldPwd, String newPwd){
        VoidResponse response = null;
        try {
            ChangePasswordRequest request = new ChangePasswordRequest(uName, oldPwd, newPwd);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new VoidResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new VoidResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * User name and email go to ResetPasswordRequest unchecked. The result is an EmptyResponse
	 * built from the first reply or from the resent one.
	 */
	public static EmptyResponse resetPassword(String uName, String email){
        EmptyResponse response = null;
        try {
            ResetPasswordRequest request = new ResetPasswordRequest(uName, email);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new EmptyResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new EmptyResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Takes no arguments, so nothing in the request comes from the caller at this level.
	 */
	public static UserNameResponse getUserName(){
        UserNameResponse response = null;

        try {
            UserNameRequest request = new UserNameRequest();
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new UserNameResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new UserNameResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Same pattern, with the user name, password and email passed on unchanged and the reply
	 * parsed as a DefaultResponse.
	 */
	public static DefaultResponse bindMail(String uName, String pwd, String email){
        DefaultResponse response = null;

        try {
            BindMailRequest request = new BindMailRequest(uName, pwd, email);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new DefaultResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new DefaultResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * Also reached through ServerApiFacade.getAccountBalance, which returns this result unchanged,
	 * null included.
	 */
	public static BalanceResponse getAccountBalance(){
        BalanceResponse response  = null;
        try {
            BalanceRequest request = new BalanceRequest();
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new BalanceResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new BalanceResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Parameterless call whose reply is parsed as a PayPatternListResponse.
	 */
	public static PayPatternListResponse getPayPatterns(){
        PayPatternListResponse response = null;
        try {
            PayPatternListRequest request = new PayPatternListRequest();
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new PayPatternListResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new PayPatternListResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * The response is given the recharge number and uRechargeId read back from the request, so
	 * identifiers held by the request travel with the server reply. executeWithTokenRetry resends
	 * this same request object, so a rebuilt response on retry carries the same identifiers as the
	 * first one.
	 */
	public static RechargeTokenResponse createRecharge(String uRechargeId, int payment, float amount, String extra){
        RechargeTokenResponse response = null;
        try {
            RechargeRequest request = new RechargeRequest(uRechargeId, payment, amount, extra);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new RechargeTokenResponse(netRes, request.getRechargeNumber(), request.getURechargeId());
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new RechargeTokenResponse(netRes, request.getRechargeNumber(), request.getURechargeId());
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * rechargeId and uRechargeId are forwarded together in one RechargeQueryRequest; the facade
	 * exposes this call under the same name.
	 */
	public static RechargeStatusResponse queryRecharge(String rechargeId, String uRechargeId){
        RechargeStatusResponse response = null;
        try {
            RechargeQueryRequest request = new RechargeQueryRequest(rechargeId, uRechargeId);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new RechargeStatusResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new RechargeStatusResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	// ========================================== 充消记录相关的请求 ===========================================//
	public static GoodsCategoryListResponse getGoodsCategoryList(int page, int size){
        GoodsCategoryListResponse response = null;
        try {
            GoodsCategoryListRequest request = new GoodsCategoryListRequest(page, size);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new GoodsCategoryListResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new GoodsCategoryListResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Builds a GoodsListRequest but parses the reply as GoodsSummaryListResponse. That type
	 * differs from the GoodsListResponse returned by getGoodsDetail.
	 */
	public static GoodsSummaryListResponse getGoodsList(String consumptionType, int categoryId, int page, int pageSize) {
        GoodsSummaryListResponse response = null;
        try {
            GoodsListRequest request = new GoodsListRequest(consumptionType, categoryId, page, pageSize);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new GoodsSummaryListResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new GoodsSummaryListResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Sends a UserGoodsRequest built from the caller's userId and goodsId.
	 */
	public static GoodsRecordDetailResponse getGoodsRecordDetail(int userId, int goodsId){
        GoodsRecordDetailResponse response = null;
        try {
            UserGoodsRequest request = new UserGoodsRequest(userId, goodsId);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new GoodsRecordDetailResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new GoodsRecordDetailResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	// ==================================== 游戏支付相关 ================================//
	public static ConfirmResponse consumeGoods(int goodsId, int quantity) {
        ConfirmResponse response = null;
        try {
            ConsumeGoodsRequest request = new ConsumeGoodsRequest(goodsId, quantity);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new ConfirmResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new ConfirmResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * Like createRecharge, the response receives the order id read from the request. A retry
	 * resends the same request, so the order id is the same in the first and the rebuilt response.
	 */
	public static PurchaseResponse submitPurchases(ArrayList<DPayPurchase> purchases) {
        PurchaseResponse response = null;
        try {
            PurchaseOrderRequest request = new PurchaseOrderRequest(purchases);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new PurchaseResponse(netRes, request.getOrderId());
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new PurchaseResponse(netRes, request.getOrderId());
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * All ids in the list go out in one GoodsIdsRequest, and the reply is parsed as a
	 * GoodsListResponse.
	 */
	public static GoodsListResponse getGoodsDetail(ArrayList<Integer> goodsIds) {
        GoodsListResponse response = null;
        try {
            GoodsIdsRequest request = new GoodsIdsRequest(goodsIds);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new GoodsListResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new GoodsListResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * Looks up one order by its id string. The reply becomes a GoodsOrderResponse, rebuilt from
	 * the resent reply when the token was refreshed.
	 */
	public static GoodsOrderResponse getOrder(String orderId) {
        GoodsOrderResponse response = null;
        try {
            OrderRequest request = new OrderRequest(orderId);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new GoodsOrderResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new GoodsOrderResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return response;
    }

	/**
	 * Takes the same four parameters as getGoodsList, but uses PurchasedGoodsListRequest and
	 * parses the reply as a GoodsRecordListResponse.
	 */
	public static GoodsRecordListResponse getPurchasedGoodsList(String consumptionType, int categoryId, int page, int pageSize){
        GoodsRecordListResponse response = null;
        try {
            PurchasedGoodsListRequest request = new PurchasedGoodsListRequest(consumptionType, categoryId, page, pageSize);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new GoodsRecordListResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new GoodsRecordListResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	public static MessageListResponse getNoticeList(int page, int pageSize){
        MessageListResponse response = null;

        try {
            // The first MessageListRequest argument is fixed at 1 here; only page and pageSize
            // come from the caller.
            MessageListRequest request = new MessageListRequest(1, page, pageSize);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new MessageListResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new MessageListResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * userId, content and contact are passed unchanged, and the reply is parsed as a
	 * SimpleResponse.
	 */
	public static SimpleResponse submitFeedback(int userId, String content, String contact){
        SimpleResponse response = null;
        try {
            FeedbackRequest request = new FeedbackRequest(userId, content, contact);
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new SimpleResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new SimpleResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Parameterless request whose reply is parsed as an AppDetailResponse.
	 */
	public static AppDetailResponse getAppDetail(){
        AppDetailResponse response = null;
        try {
            AppDetailRequest request = new AppDetailRequest();
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new AppDetailResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new AppDetailResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

	/**
	 * Sends PlatformDetailRequest but returns an AppInfoResponse, not the AppDetailResponse used
	 * by getAppDetail.
	 */
	public static AppInfoResponse getPlatformDetail(){
        AppInfoResponse response = null;
        try {
            PlatformDetailRequest request = new PlatformDetailRequest();
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new AppInfoResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new AppInfoResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

		return response;
	}

	/**
	 * Parameterless request whose reply is parsed as a UrlResponse.
	 */
	public static UrlResponse getAgreementUrl(){
        UrlResponse response = null;

        try{
            AgreementUrlRequest request = new AgreementUrlRequest();
            RawResponse netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            response = new UrlResponse(netRes);
            netRes = executeWithTokenRetry(request, response);

            if(netRes != null){
                response = new UrlResponse(netRes);
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return response;
	}

    /**
     * 在sessionId无效的情况下，重新请求进行调用
     */
    protected static RawResponse executeWithTokenRetry(BaseRequest request, BaseResponse response){
        // Returns null in every case but one: the first response reports INVALIDATE_TOKEN,
        // requestToken ends in SUCCESS, and the resend completes. Only one resend is made. If the
        // resent reply is again INVALIDATE_TOKEN, the caller wraps it and returns it without
        // another refresh.
        RawResponse netRes = null;

        ResultCode rcd = response.getResult();
        if(rcd == ResultCode.INVALIDATE_TOKEN){
            try {
                // requestToken may itself loop several times, refreshing the public key, before it
                // returns its result.
                SessionResponse rsp = requestToken();
                // The resend reuses the caller's request object rather than building a new one, so
                // every value the request already holds is sent again.
                if (rsp.getResult() == ResultCode.SUCCESS)
                    netRes = NetClient.send(new URL("http://billing.example/phone/index.php"), request);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return netRes;
    }
}
