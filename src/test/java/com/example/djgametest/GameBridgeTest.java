package com.example.djgametest;

import static com.example.djgametest.TestSupport.view;
import static com.example.djgametest.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayConfig2;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.activity.DPayActivityRechargeCenter;
import com.norvania.dpaysdk.activity.DPayActivityShoppingMall;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.entity.DPayPurchase;
import com.norvania.dpaysdk.listener.DPayPurchaseGoodsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import standin.StandInServer;

/** J3, J4, J7, J8, J9: MainActivity's shop and recharge buttons, the currency grant, `common` and the ads. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Registers a fresh account and signs it in through the login screen. */
    static void newUser(String name) throws Exception {
        ServerApi.register(name, "secret123");
        TestSupport.login(name, "secret123");
    }

    /** Buys pid × num for the signed-in user through the SDK API. */
    static void buy(int pid, int num) throws Exception {
        ArrayList<DPayPurchase> list = new ArrayList<DPayPurchase>();
        DPayPurchase p = new DPayPurchase();
        p.goodsId = pid;
        p.num = num;
        list.add(p);
        final DPayResultCode[] code = new DPayResultCode[1];
        DPayManager.purchaseGoods(list, new DPayPurchaseGoodsListener() {
            @Override
            public void onPurchaseGoods(DPayResultCode c, String orderId, ArrayList<DPayPurchase> ps, String err, float amount) {
                code[0] = c;
            }
        });
        waitFor(() -> code[0] != null);
        assertEquals(DPayResultCode.SUCCESS, code[0]);
    }

    /** Leaves the SDK through the close button of an SDK screen (onSDKExit). */
    static void exitSdk() throws Exception {
        Activity mall = Robolectric.buildActivity(DPayActivityShoppingMall.class).setup().get();
        view(mall, "dpay_closed").performClick();
    }

    @Test
    public void shoppingButtonSeedsBaselineOnceAndOpensShop() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> DPayConfig2.getInstance().hasAppDetail());
        // Logged out the query fails: no baseline, the shop opens all the same
        first.get().findViewById(R.id.shopping).performClick();
        assertEquals(DPayActivityShoppingMall.class.getName(),
                shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        TestSupport.settle();
        assertFalse(common.boughtCheck);
        first.pause().stop().destroy();

        // Signed in while no MainActivity listened, holding 2 × goods 324
        newUser("gbshop01");
        StandInServer.credit("gbshop01", 1000);
        buy(324, 2);
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.shopping).performClick();
        assertEquals(DPayActivityShoppingMall.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> common.boughtCheck);
        assertEquals(2, common.buyCount[common.GemA]);
        assertEquals(0, common.GetBoughtGem());

        // Once the baseline is set the button only opens the shop
        buy(324, 1);
        main.findViewById(R.id.shopping).performClick();
        TestSupport.settle();
        assertEquals(2, common.buyCount[common.GemA]);
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void grantsCountDeltasOfGoods324To328OnSdkExit() throws Exception {
        TestSupport.startMain();
        ServerApi.register("gbgrant01", "secret123");
        StandInServer.credit("gbgrant01", 5000);
        // The login seeds the baseline: nothing granted for what is held already
        TestSupport.login("gbgrant01", "secret123");
        waitFor(() -> common.boughtCheck);
        buy(324, 1);
        exitSdk();
        waitFor(() -> common.GetBoughtGem() == 50);

        // After the baseline a login does not query; the next exit grants every delta
        buy(324, 2);
        buy(325, 1);
        buy(326, 1);
        buy(327, 1);
        buy(328, 3);
        buy(329, 1); // not a currency item: ignored
        TestSupport.login("gbgrant01", "secret123");
        TestSupport.settle();
        assertEquals(50, common.GetBoughtGem());
        exitSdk();
        waitFor(() -> common.GetBoughtCmdPts() == 300);
        assertEquals(50 + 2 * 50 + 170, common.GetBoughtGem());
        assertEquals(450000, common.GetBoughtGold());
        assertEquals(3, common.buyCount[common.GemA]);
        assertEquals(1, common.buyCount[common.GemB]);
        assertEquals(1, common.buyCount[common.GoldA]);
        assertEquals(1, common.buyCount[common.GoldB]);
        assertEquals(3, common.buyCount[common.CmdPts]);

        // No new purchase: a further exit grants nothing
        exitSdk();
        TestSupport.settle();
        assertEquals(320, common.GetBoughtGem());
        common.ResetBoughtQty();
        assertEquals(0, common.GetBoughtGold());
    }

    @Test
    public void showDPayFromHostStartsMainAndCheckFinishFollowsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        common.SetActivity(host);
        common.boughtGem = 7;
        common.isFinish = true;
        common.ShowDPay();
        assertEquals(0, common.GetBoughtGem());
        assertFalse(common.CheckFinish());
        assertFalse(common.GetPurchaseSuccess());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        waitFor(() -> DPayConfig2.getInstance().hasAppDetail());
        assertFalse(common.CheckFinish());
        main.get().findViewById(R.id.back).performClick();
        main.pause().stop().destroy();
        assertTrue(common.CheckFinish());
    }

    @Test
    public void rechargeButtonOpensCenterForResultAndReadsTheExtras() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.recharge).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DPayActivityRechargeCenter.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_RECHARGE, started.requestCode);

        Intent result = new Intent().putExtra("extra_recharge_result", 1).putExtra("extra_recharge_id", "R42")
                .putExtra("extra_urecharge_id", "U42").putExtra("extra_recharge_extra", "x");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(lastLog().contains("R42 uRechargeIdU42 extrax rechargeResult 1"));
        // Without the result extra it reads 2 (failed); a cancelled page hands back nothing
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_id", "R43"));
        assertTrue(lastLog().contains("R43 uRechargeIdnull extranull rechargeResult 2"));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastLog().contains("R43"));
    }

    private static String lastLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void adsShowHideAndMoveThePlaceholderBanner() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        common.SetActivity(host);
        common.InitAdMob("unit-1", 0);
        TestSupport.settle();
        TextView banner = findBanner((ViewGroup) host.getWindow().getDecorView());
        assertNotNull(banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        common.ShowAdMob();
        TestSupport.settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        common.ReposAdMob(1);
        TestSupport.settle();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        common.HideAdMob();
        TestSupport.settle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static TextView findBanner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && "AD".contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && findBanner((ViewGroup) child) != null) {
                return findBanner((ViewGroup) child);
            }
        }
        return null;
    }
}
