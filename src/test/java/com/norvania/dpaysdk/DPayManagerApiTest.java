/*
 * Drives each public DPayManager call against the server that TestSupport.reset starts, and checks
 * what the call's listener receives. Every call goes through a small helper that creates an Answer
 * and passes a listener that copies the result code and values into it. The helper then blocks in
 * Answer.await, which idles the main looper until a code arrives. setUp clears all static SDK
 * state and starts MainActivity, so each test begins with the app detail loaded and no user logged
 * in, which the first purchase check relies on. Tests that need an account create one with a
 * starting balance through ShopJobsTest.newUser.
 */
package com.norvania.dpaysdk;

import static com.example.djgametest.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import com.norvania.dpaysdk.activity.*;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.entity.*;
import com.norvania.dpaysdk.listener.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import standin.StandInServer;

/** The DPayManager calls a host app makes, each with its listener's result. */
@RunWith(RobolectricTestRunner.class)
public class DPayManagerApiTest {

    /** What a listener heard: the code and the values after it. */
    public static final class Answer {
        /**
         * Stays null until a listener fires; await polls on it alone.
         */
        public DPayResultCode code;
        Object[] values;

        /**
         * Assigns values before code, because await returns as soon as code is non-null and
         * callers then read values at once.
         */
        void set(DPayResultCode code, Object... values) {
            this.values = values;
            this.code = code;
        }

        /**
         * Idles the main looper through waitFor until a code is set, failing after 15 s, and
         * returns this so reads can chain.
         */
        Answer await() throws Exception {
            waitFor(() -> code != null);
            return this;
        }

        /**
         * Waits first, then casts the i-th value to whatever type the caller names, so a wrong
         * type shows up as a ClassCastException where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        <T> T get(int i) throws Exception {
            return (T) await().values[i];
        }
    }

    @Before
    public void setUp() throws Exception {
        reset();
        startMain();
    }

    /**
     * Sends a one-item purchase list and waits for the answer. The values are the order id, the
     * purchase list, the failing goods id and the amount, at indices 0 to 3.
     */
    public static Answer purchase(int pid, int num) throws Exception {
        DPayPurchase p = new DPayPurchase();
        p.goodsId = pid;
        p.num = num;
        Answer a = new Answer();
        DPayManager.purchaseGoods(new ArrayList<>(Arrays.asList(p)), new DPayPurchaseGoodsListener() {
            public void onPurchaseGoods(DPayResultCode c, String order, ArrayList<DPayPurchase> ps, String errorPid, float amount) {
                a.set(c, order, ps, errorPid, amount);
            }
        });
        return a.await();
    }

    /** The balance as the server tells it now. */
    public static float balance() throws Exception {
        // Keeps only the balance at index 0; the consume and recharge totals the listener also
        // gets are dropped.
        Answer a = new Answer();
        DPayManager.getAccountDetail(new DPayGetAccountDetailListener() {
            public void onGetUserBalance(DPayResultCode c, float balance, float consume, float recharge) {
                a.set(c, balance);
            }
        });
        return a.<Float>get(0);
    }

    /**
     * The answer's value 0 is the DPayGoodsOrder, or whatever the listener passes with a failure
     * code.
     */
    static Answer order(String orderId) throws Exception {
        Answer a = new Answer();
        DPayManager.getGoodsOrderStatus(orderId, new DPayGetGoodsOrderStatusListener() {
            public void onGetGoodsOrderStatus(DPayResultCode c, DPayGoodsOrder o) {
                a.set(c, o);
            }
        });
        return a.await();
    }

    static DPayResultCode consume(int goodsId, int num) throws Exception {
        Answer a = new Answer();
        DPayManager.consumeGoods(goodsId, num, new DPayConsumeGoodsListener() {
            public void onConsumeGoods(DPayResultCode c) {
                a.set(c);
            }
        });
        return a.await().code;
    }

    static Answer rechargeStatus(String rechargeId) throws Exception {
        Answer a = new Answer();
        // Passes null as the second argument, so only the recharge id picks the record.
        DPayManager.getRechargeStatus(rechargeId, null, new DPayGetRechargeStatusListener() {
            public void onGetRechargeStatus(DPayResultCode c, int payStatus, String extra) {
                a.set(c, payStatus, extra);
            }
        });
        return a.await();
    }

    static DPayResultCode feedback(String content, String contact) throws Exception {
        Answer a = new Answer();
        DPayManager.feedback(content, contact, new DPayFeedbackListener() {
            public void onFeedback(DPayResultCode c) {
                a.set(c);
            }
        });
        return a.await().code;
    }

    @Test
    public void catalogCallsAnswerCategoriesGoodsDetailsAndMessages() throws Exception {
        Answer categories = new Answer();
        DPayManager.getGoodsCategoryList(1, 0, new DPayGetGoodsCategoryListListener() {
            public void onGetGoodsCategoryList(DPayResultCode c, ArrayList<DPayGoodsCategory> list) {
                categories.set(c, list);
            }
        });
        // get(0) is the whole category list, and .get(1) is its second entry.
        assertEquals("金币", categories.<List<DPayGoodsCategory>>get(0).get(1).name);

        Answer page = new Answer();
        // Reads page 2 at 20 per page. With 23 goods in category 3, that page holds 23 − 20 = 3.
        DPayManager.getGoodsList("0", 3, 2, 20, new DPayGetGoodsListListener() {
            public void onGetGoodsList(DPayResultCode c, ArrayList<DPayGoods> goods) {
                page.set(c, goods);
            }
        });
        assertEquals(3, page.<List<DPayGoods>>get(0).size()); // category 3 holds 23 goods

        Answer details = new Answer();
        // The assertions below expect the details in the order the ids were asked for: 325 first,
        // then 329.
        DPayManager.getGoodsDetail(new ArrayList<>(Arrays.asList(325, 329)), new DPayGetGoodsDetailListener() {
            public void onGetGoodsDetail(DPayResultCode c, ArrayList<DPayGoods> goods) {
                details.set(c, goods);
            }
        });
        List<DPayGoods> two = details.get(0);
        assertEquals(150f, two.get(0).getPrice(), 0.001);
        assertEquals(2, two.get(1).type);

        Answer messages = new Answer();
        DPayManager.getMessage(1, 10, new DPayGetMessageListener() {
            public void onGetMessage(DPayResultCode c, ArrayList<DPayMessage> list) {
                messages.set(c, list);
            }
        });
        assertEquals("欢迎", messages.<List<DPayMessage>>get(0).get(0).title);
    }

    @Test
    public void purchaseOrderRecordAndConsumeCalls() throws Exception {
        // With no user logged in, the purchase is refused. newUser then logs in an account holding
        // a balance of 200.
        assertEquals(DPayResultCode.INVALIDATE_LOGIN, purchase(324, 1).code);
        ShopJobsTest.newUser("apibuy01", 200);

        // Buying 3 of goods 324 costs 150, so value 3 is 150 and the cached balance falls from 200
        // to 50.
        Answer bought = purchase(324, 3);
        assertEquals(150f, bought.<Float>get(3), 0.001);
        assertEquals(50f, DPayManager.getUserBalance(), 0.001);
        // bought.get(0) is the new order id. Looking it up gives an order whose status is 1, while
        // an unknown id gives PAYMENT_ID_NOT_EXIST.
        DPayGoodsOrder placed = order(bought.get(0)).get(0);
        assertEquals(1, placed.status);
        assertEquals(DPayResultCode.PAYMENT_ID_NOT_EXIST, order("no-such-order").code);
        // Goods 327 costs more than the 50 left. Unknown goods 999 fails, and its id comes back as
        // a string at index 2.
        assertEquals(DPayResultCode.BALANCE_NOT_ENOUGH, purchase(327, 1).code);
        assertEquals("999", purchase(999, 1).get(2)); // GOODS_NOT_EXIST names the goods

        // Of the 3 bought, consuming 2 leaves 1. A second consume of 2 therefore fails, and the
        // record detail's remainCount is 1.
        assertEquals(DPayResultCode.SUCCESS, consume(324, 2));
        assertEquals(DPayResultCode.GOODS_NOT_ENOUGH, consume(324, 2));
        Answer record = new Answer();
        DPayManager.getGoodsRecordDetail(DPayManager.getUserId(), 324, new DPayGetGoodsRecordDetailListener() {
            public void onGetGoodsRecordDetail(DPayResultCode c, DPayGoodsRecordDetail d) {
                record.set(c, d);
            }
        });
        assertEquals(1, record.<DPayGoodsRecordDetail>get(0).remainCount);

        Answer list = new Answer();
        // The purchased list reports count 3, the bought total, even though only 1 remains after
        // the consume above.
        DPayManager.getPurchasedGoodsList("0", 0, 1, 100, new DPayGetPurchasedGoodsListListener() {
            public void onGetPurchasedGoodsList(DPayResultCode c, ArrayList<DPayGoodsRecordItem> goods) {
                list.set(c, goods);
            }
        });
        DPayGoodsRecordItem item = list.<List<DPayGoodsRecordItem>>get(0).get(0);
        assertEquals("324 3 宝石", item.goods.id + " " + item.goods.count + " " + item.category.name);
    }

    @Test
    public void accountRechargeStatusFeedbackAndScreenCalls() throws Exception {
        // Creates an account with balance 42, which getAccountDetail must report back as is.
        ShopJobsTest.newUser("apimisc01", 42);
        assertEquals(42f, balance(), 0.001);

        // Creates the recharge straight through ServerApi so its id can be polled. Its status is 0
        // until StandInServer marks it paid, then 1, and the extra given at creation comes back
        // with it.
        String rechargeId = ServerApi.createRecharge("U1", 1, 10, "host extra").getRechargeId();
        assertEquals(0, (int) rechargeStatus(rechargeId).<Integer>get(0));
        StandInServer.markRechargePaid(rechargeId);
        Answer paid = rechargeStatus(rechargeId);
        assertEquals(1, (int) paid.<Integer>get(0));
        assertEquals("host extra", paid.get(1));
        assertEquals(DPayResultCode.RECHARGE_ID_NOT_EXIST, rechargeStatus("R-none").code);

        assertEquals(DPayResultCode.SUCCESS, feedback("很好用", "qq 12345"));
        // The same content with an empty contact is refused with FEED_BACK_DATA_SCHEME_ERROR.
        assertEquals(DPayResultCode.FEED_BACK_DATA_SCHEME_ERROR, feedback("很好用", ""));

        // A bare host Activity. ShopJobsTest.started checks which SDK screen it launched, with the
        // flag set true only for the launch made for a result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DPayManager.startFeedbackActivity(host);
        ShopJobsTest.started(host, DPayActivityFeedBack.class, false);
        DPayManager.startRechargeActivityForResult(host, 7, 300);
        Intent started = ShopJobsTest.started(host, DPayActivityRechargeCenter.class, true);
        // The requested amount 300 reaches the recharge screen as the extra_recharge_amount extra.
        assertEquals(300, started.getIntExtra("extra_recharge_amount", 0));
    }
}
