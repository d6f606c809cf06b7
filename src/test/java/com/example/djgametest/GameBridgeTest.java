/*
 * Robolectric tests of the game screen's bridge to the SDK: the shop button sets a purchase
 * baseline, each SDK exit grants only what was bought since then, ShowDPay resets the grants and
 * starts MainActivity, the recharge result is logged, and the banner moves and toggles. Helpers
 * buy a goods item, close the SDK from the shopping mall, read the newest log line and read a
 * banner's vertical gravity.
 */
package com.example.djgametest;

import static com.example.djgametest.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.norvania.dpaysdk.*;
import com.norvania.dpaysdk.activity.*;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** MainActivity's shop and recharge buttons, the currency grant, common, the ads. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from what TestSupport.reset leaves, since the assertions read static
        // state in common and DPaySession.
        reset();
    }

    static void buy(int pid) throws Exception {
        // Fails the test unless buying one unit of goods pid succeeds.
        assertEquals(DPayResultCode.SUCCESS, DPayManagerApiTest.purchase(pid, 1).code);
    }

    static void exitSdk() {
        // Clicks the mall's "dpay_closed" view; the grant test waits on a grant after each of
        // these exits.
        view(Robolectric.buildActivity(DPayActivityShoppingMall.class).setup().get(), "dpay_closed").performClick();
    }

    @Test
    public void shopButtonSeedsTheBaselineOnceAndOpensTheShop() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> DPaySession.getInstance().hasAppDetail());
        first.get().findViewById(R.id.shopping).performClick(); // logged out: the query fails
        ShopJobsTest.started(first.get(), DPayActivityShoppingMall.class, false);
        settle();
        assertFalse(common.boughtCheck);
        first.pause().stop().destroy();

        // No MainActivity is running, so this login seeds nothing; the next shop click seeds it
        // and counts both earlier buys as baseline, giving 2 in buyCount and 0 gems granted.
        ShopJobsTest.newUser("gbshop01", 1000); // signed in while no MainActivity listened
        buy(324);
        buy(324);
        MainActivity main = startMain();
        main.findViewById(R.id.shopping).performClick();
        ShopJobsTest.started(main, DPayActivityShoppingMall.class, false);
        waitFor(() -> common.boughtCheck);
        assertEquals(2, common.buyCount[common.GemA]);
        assertEquals(0, common.GetBoughtGem());
        // With the baseline set, the click makes no new query, so the count stays 2 despite this
        // third buy.
        buy(324); // with the baseline set the button only opens the shop
        main.findViewById(R.id.shopping).performClick();
        settle();
        assertEquals(2, common.buyCount[common.GemA]);
    }

    @Test
    public void loginSeedsAndEachSdkExitGrantsTheDeltasOfGoods324To328() throws Exception {
        startMain();
        ShopJobsTest.newUser("gbgrant01", 5000); // the login seeds the baseline
        waitFor(() -> common.boughtCheck);
        assertFalse(common.GetPurchaseSuccess());
        buy(324);
        exitSdk();
        // One unit of 324 bought after the baseline grants 50 gems on exit.
        waitFor(() -> common.GetBoughtGem() == 50);
        assertTrue(common.GetPurchaseSuccess());
        for (int pid : new int[] {324, 324, 325, 326, 327, 328, 328, 328, 329}) {
            buy(pid);
        }
        // A login with the baseline already set makes no query, so the gems stay 50 until the next
        // exit.
        login("gbgrant01", "secret123"); // baseline set: a login does not query
        settle();
        assertEquals(50, common.GetBoughtGem());
        exitSdk();
        waitFor(() -> common.GetBoughtCmdPts() == 300);
        // The earlier 50 remain, the two further units of 324 add 2 × 50, and the rest add 170,
        // which makes 320.
        assertEquals(50 + 2 * 50 + 170, common.GetBoughtGem());
        assertEquals(450000, common.GetBoughtGold());
        // The counts total 9, the nine buys of goods 324 to 328; the buy of 329 is not counted.
        assertArrayEquals(new int[] {3, 3, 1, 1, 1}, common.buyCount);
        common.SetActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // ShowDPay clears the success flag and all three granted totals, as the next two lines
        // check.
        common.ShowDPay();
        assertFalse(common.GetPurchaseSuccess());
        assertEquals(0, common.GetBoughtGold() + common.GetBoughtGem() + common.GetBoughtCmdPts());
        exitSdk(); // nothing new bought: nothing granted
        settle();
        assertFalse(common.GetPurchaseSuccess());
        assertEquals(0, common.GetBoughtGem());
    }

    @Test
    public void showDPayStartsMainFromTheHostAndCheckFinishFollowsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        common.SetActivity(host);
        common.boughtGem = 7;
        common.isFinish = true;
        // The gems set to 7 and the finish flag set to true are both cleared by this call.
        common.ShowDPay();
        assertEquals(0, common.GetBoughtGem());
        assertFalse(common.CheckFinish() || common.GetPurchaseSuccess());
        Intent intent = ShopJobsTest.started(host, MainActivity.class, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.get().findViewById(R.id.back).performClick();
        main.pause().stop().destroy();
        // Pressing back in MainActivity and destroying it sets the finish flag again.
        assertTrue(common.CheckFinish());
    }

    static String lastLog() {
        // Fails with an index error when no line has been logged under "MainActivity".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void rechargeButtonOpensTheCenterForAResultAndReadsItsExtras() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.recharge).performClick();
        Intent center = ShopJobsTest.started(main, DPayActivityRechargeCenter.class, true);
        shadowOf(main).receiveResult(center, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_result", 1)
                .putExtra("extra_recharge_id", "R42").putExtra("extra_urecharge_id", "U42").putExtra("extra_recharge_extra", "x"));
        assertTrue(lastLog().endsWith("R42 uRechargeIdU42 extrax rechargeResult 1"));
        shadowOf(main).receiveResult(center, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_id", "R43"));
        // A result without the "extra_recharge_result" extra is logged as result 2 and missing
        // strings as null.
        assertTrue(lastLog().endsWith("R43 uRechargeIdnull extranull rechargeResult 2")); // no result extra: 2
        shadowOf(main).receiveResult(center, Activity.RESULT_CANCELED, null);
        // A cancelled result logs nothing new, so the last line still names R43.
        assertTrue(lastLog().contains("R43")); // nothing read from a cancelled center
    }

    static int vertical(View banner) {
        // Keeps only the vertical bits of the banner's FrameLayout gravity.
        return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    @Test
    public void adsShowHideAndMoveThePlaceholderBanner() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        common.SetActivity(host);
        // Position 0 adds a hidden "AD" TextView as the last child of the content view, at the
        // top; ReposAdMob(1) moves it to the bottom.
        common.InitAdMob("unit-1", 0);
        ViewGroup content = host.findViewById(android.R.id.content);
        TextView banner = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("AD", banner.getText().toString());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.TOP, vertical(banner));
        common.ShowAdMob();
        assertEquals(View.VISIBLE, banner.getVisibility());
        common.ReposAdMob(1);
        assertEquals(Gravity.BOTTOM, vertical(banner));
        common.HideAdMob();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
