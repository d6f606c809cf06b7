/*
 * Drives the shop screens, from the category list through the goods list, detail, purchase confirm
 * and cart to the success and balance-not-enough screens, against StandInServer data. Its static
 * helpers, such as newUser, build, started, toast, tap, message and methods, are also used by
 * RechargeJobsTest through a static import. Both classes install the ManagedDialogs shadow so that
 * managed dialogs get their Bundle. started takes the next entry off Robolectric's
 * started-activity queue, so a test reads the screens it opened in order. Prices are in 点券, and a
 * total is count times price when no promotion price is set.
 */
package com.norvania.dpaysdk.activity;

import static com.example.djgametest.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.example.djgametest.*;
import com.norvania.dpaysdk.*;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.pulltorefresh.PullToRefreshGridView;
import java.time.Duration;
import java.util.Map;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;
import standin.StandInServer;

/** Shop, goods list, goods detail, purchase confirm, cart, balance not enough. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopJobsTest.ManagedDialogs.class)
public class ShopJobsTest {

    /** Robolectric's showDialog(id, args) calls onCreateDialog(id) and drops args; Android's own code runs here. */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * The activity this shadow stands over, which the reflector calls into.
         */
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // @Direct calls Activity's own showDialog, so onCreateDialog and onPrepareDialog
            // receive the args Bundle.
            return Reflector.reflector(Real.class, real).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            // Dismiss and remove run Android's code too, so they work on the same managed-dialog
            // table that the real showDialog filled.
            Reflector.reflector(Real.class, real).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            Reflector.reflector(Real.class, real).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }
    }

    /**
     * Started in setUp; its shopping button opens the mall.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        reset();
        main = startMain();
    }

    public static void newUser(String name, double money) throws Exception {
        // Registers through ServerApi, credits the StandInServer account, then logs in, with the
        // same password that ScreensTest's register uses.
        ServerApi.register(name, "secret123");
        StandInServer.credit(name, money);
        login(name, "secret123");
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads dpay_tv_toastview from the toast's custom view; with no toast yet the result is
        // "".
        return t == null ? "" : text(t.getView().findViewById(ResourceUtil.getViewId("dpay_tv_toastview")));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String text(Activity a, String name) {
        return text(view(a, name));
    }

    /** Taps a button of the latest dialog; AlertDialog hands the tap on through the looper. */
    public static void tap(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    public static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; with a null intent the screen gets no extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent started(Activity a, Class<?> type, boolean forResult) {
        // Takes the next entry off the plain or the for-result queue and checks its class, so
        // repeated calls read the starts in order.
        Intent i = forResult ? shadowOf(a).getNextStartedActivityForResult().intent : shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static GridView grid(Activity list) {
        // The grid sits inside the pull-to-refresh wrapper.
        return ((PullToRefreshGridView) view(list, "dpay_gridview")).getRefreshableView();
    }

    static void scrollTo(GridView grid, int position) {
        // Selecting a position and letting 100 ms of main-looper time pass is what brings in the
        // next page near the end of the list.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Intent goods(int id, int count, float price) {
        DPayGoods g = new DPayGoods();
        g.id = id;
        g.count = count;
        g.price = price;
        // -1 leaves the promotion price out, so the price counts: goods(326, 2, 30) totals 2 × 30
        // = 60.00.
        g.promotionPrice = -1;
        return new Intent().putExtra("extra_goods", g);
    }

    /** A goods detail opened with a bare copy, once the server's copy has arrived. */
    static DPayActivityGoodsDetail detail(int id) throws Exception {
        // The bare copy has only an id, count 1 and price 0; the title ends with 消耗型道具 once the
        // server's copy has arrived.
        DPayActivityGoodsDetail d = build(DPayActivityGoodsDetail.class, goods(id, 1, 0));
        waitFor(() -> text(d.titleView).endsWith("消耗型道具"));
        return d;
    }

    static Activity pay(Class<? extends Activity> type, Intent intent) {
        Activity a = build(type, intent);
        view(a, "dpay_btn_payment_now").performClick();
        return a;
    }

    static String total(Activity a) {
        return text(a, "dpay_total_payment");
    }

    static int cartSize() {
        // The cart is kept per user id in GoodsCache.
        return GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size();
    }

    @Test
    public void shopListsCategoriesFiltersByTypeAndShowsTheNoticeOnce() throws Exception {
        main.findViewById(R.id.shopping).performClick();
        Activity mall = build(DPayActivityShoppingMall.class, shadowOf(main).getNextStartedActivity());
        LinearLayout list = view(mall, "dpay_ll_goods_category");
        // The 9 children are 5 entries with 4 dividers between them, so category n sits at index
        // 2n and index 6 is category 3.
        waitFor(() -> list.getChildCount() == 9); // "all goods" and 4 categories, with dividers
        assertEquals("全部商品", text(list.getChildAt(0)));
        // The notice arrives with the categories, as a dialog titled 欢迎.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("欢迎", text(ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("dpay_msg_title"))));
        list.getChildAt(0).performClick();
        Intent all = shadowOf(mall).getNextStartedActivity();
        // With no box checked, all goods means type "0" and category 0.
        assertEquals("0 0", all.getStringExtra("extra_consumption_type") + " " + all.getIntExtra("extra_category_id", -1));
        ((CheckBox) view(mall, "dpay_consumption_category")).setChecked(true);
        ((CheckBox) view(mall, "dpay_subscribe_category")).setChecked(true);
        list.getChildAt(6).performClick();
        Intent items = shadowOf(mall).getNextStartedActivity();
        // With both type boxes checked, the types go out as "1,3".
        assertEquals("1,3 3", items.getStringExtra("extra_consumption_type") + " " + items.getIntExtra("extra_category_id", -1));

        // Dialogs are cleared so that any dialog found later belongs to the second mall.
        ShadowDialog.reset();
        LinearLayout again = view(build(DPayActivityShoppingMall.class, null), "dpay_ll_goods_category");
        waitFor(() -> again.getChildCount() == 9);
        // settle lets the second mall's loads end before the check that no notice came.
        settle();
        assertNull(ShadowDialog.getLatestDialog()); // the same notice only once
    }

    @Test
    public void goodsListPagesFiltersShowsTheAccountAndOpensTheDetail() throws Exception {
        Intent category3 = new Intent().putExtra("extra_consumption_type", "0").putExtra("extra_category_id", 3);
        Activity list = build(DPayActivityGoodsList.class, category3);
        GridView grid = grid(list);
        // The first page holds 20 goods; scrolling to the last one brings the remaining 3, for 23.
        waitFor(() -> grid.getAdapter().getCount() == 20);
        view(list, "dpay_tv_balance").performClick(); // logged out: a login link
        started(list, DPayActivityLogin.class, false);
        scrollTo(grid, 19);
        waitFor(() -> grid.getAdapter().getCount() == 23);
        scrollTo(grid, 22);
        // At the end of the list, the next load only toasts.
        waitFor(() -> "没有更多商品了".equals(toast()));
        // Position 22, the last, is goods 421.
        grid.performItemClick(null, 22, 22);
        assertEquals(421, ((DPayGoods) started(list, DPayActivityGoodsDetail.class, false).getParcelableExtra("extra_goods")).id);

        newUser("shoplist01", 120);
        Intent type2 = new Intent().putExtra("extra_consumption_type", "2").putExtra("extra_category_id", 0);
        Activity typed = build(DPayActivityGoodsList.class, type2);
        waitFor(() -> grid(typed).getAdapter().getCount() == 1); // goods 329 alone is of type 2
        assertEquals("您好，shoplist01", text(typed, "dpay_hello"));
        // The account row greets the user and shows the 120 credited as "120.00".
        assertEquals("余额：120.00 点券", text(typed, "dpay_tv_balance"));
        // Category -1 is refused: the list finishes in onCreate.
        assertTrue(Robolectric.buildActivity(DPayActivityGoodsList.class, type2.putExtra("extra_category_id", -1)).create().get().isFinishing());
    }

    @Test
    public void goodsDetailShowsPricesStepsAddsToCartAndBuysAfterLogin() throws Exception {
        DPayActivityGoodsDetail d = detail(325);
        assertEquals("170 宝石 原价：170.00 点券 优惠价：150.00 点券", text(d, "dpay_subtitle") + " "
                + text(d, "dpay_cost_price") + " " + text(d, "dpay_discount_price"));
        TextView number = view(d, "dpay_goods_number");
        // At a count of 1 the minus step does nothing.
        view(d, "dpay_narrow").performClick();
        assertEquals("1", text(number));
        number.setText("999999");
        // At 999999 the plus step keeps the count and toasts that the maximum is reached.
        view(d, "dpay_enlarge").performClick();
        assertEquals("999999 已达到最大数量", text(number) + " " + toast());
        number.setText("0");
        // From a typed 0, the plus step lands on 2.
        view(d, "dpay_enlarge").performClick();
        assertEquals("2", text(number));
        view(d, "dpay_add_to_cart").performClick();
        view(d, "dpay_add_to_cart").performClick();
        assertEquals("已加入购物车", toast());
        // Two adds of 2 pieces give a first cart line of 4 in the logged-out cart, which is kept
        // under user id 0.
        assertEquals(4, GoodsCache.getInstance().getGoods(0).get(0).count);

        view(d, "dpay_buy_now").performClick(); // logged out: login first
        assertEquals("购买商品需要先登录，现在登录吗？", message());
        // Here the negative button goes to login.
        tap(AlertDialog.BUTTON_NEGATIVE);
        Intent toLogin = started(d, DPayActivityLogin.class, true);
        newUser("shopdetail01", 0);
        shadowOf(d).receiveResult(toLogin, Activity.RESULT_OK, null);
        // After the login result, the detail goes straight on to purchase confirm and keeps the
        // count of 2.
        Intent confirm = started(d, DPayActivityPurchaseConfirm.class, false);
        assertEquals(2, ((DPayGoods) confirm.getParcelableExtra("extra_goods")).count);
    }

    @Test
    public void purchaseConfirmTopsUpAShortfallThenBuysAndShowsTheNewBalance() throws Exception {
        newUser("shopbuy01", 0);
        // 2 × 30 = 60 against a balance of 0, so the screen opens balance-not-enough asking for
        // 60.
        Activity c = pay(DPayActivityPurchaseConfirm.class, goods(326, 2, 30));
        assertEquals("合计：60.00 点券", total(c));
        Intent low = started(c, DPayActivityBalanceNotEnough.class, true);
        assertEquals(60f, low.getFloatExtra("extra_required_amount", 0), 0.001);
        StandInServer.credit("shopbuy01", 100);
        // Fetches the balance again after the credit, so the SDK has the 100 before the screen
        // retries.
        DPayManagerApiTest.balance();
        shadowOf(c).receiveResult(low, Activity.RESULT_OK, null); // back with enough: it pays
        waitFor(() -> c.isFinishing());
        Activity done = build(DPayActivityPurchaseSuccessed.class, started(c, DPayActivityPurchaseSuccessed.class, false));
        // 100 - 60 = 40.
        assertEquals("余额：40.00 点券", text(done, "dpay_tv_balance"));
    }

    static View row(Activity cart, int i, String control) throws Exception {
        ListView list = view(cart, "dpay_listview");
        // Waits until the list has laid out row i.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i).findViewById(ResourceUtil.getViewId(control));
    }

    @Test
    public void cartChangesCountsRemovesAndChecksOutAndTheSuccessScreenEmptiesIt() throws Exception {
        newUser("shopcart01", 1000);
        view(detail(324), "dpay_add_to_cart").performClick();
        DPayActivityGoodsDetail d = detail(326);
        view(d, "dpay_add_to_cart").performClick();
        view(d, "dpay_btn_submit").performClick();
        Activity cart = build(DPayActivityShoppingCart.class, started(d, DPayActivityShoppingCart.class, false));
        // Goods 324 at 50 plus 326 at 30 gives 80; one more of row 0 gives 130, so row 0 is the 50
        // line.
        assertEquals("合计：80.00 点券", total(cart));
        row(cart, 0, "dpay_enlarge").performClick();
        assertEquals("合计：130.00 点券", total(cart));
        row(cart, 0, "dpay_narrow").performClick();
        // The first minus takes row 0 from 2 to 1, and the second leaves it at 1.
        row(cart, 0, "dpay_narrow").performClick(); // not below 1
        assertEquals("合计：80.00 点券", total(cart));
        // Trash asks first; here the negative button removes the line, leaving 50.
        row(cart, 1, "dpay_btn_trash").performClick();
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("合计：50.00 点券", total(cart));

        // Paying 50 out of 1000 leaves 950.
        view(cart, "dpay_btn_payment_now").performClick();
        waitFor(() -> cart.isFinishing());
        Activity done = build(DPayActivityPurchaseSuccessed.class, started(cart, DPayActivityPurchaseSuccessed.class, false));
        assertEquals("余额：950.00 点券", text(done, "dpay_tv_balance"));
        // The success screen emptied the cart.
        assertEquals(0, cartSize());
    }

    @Test
    public void confirmAndCartCheckLoginShortfallAndItemsBoughtBefore() throws Exception {
        // Logged out, confirm opens login with the payment action, not for a result.
        Activity noUser = pay(DPayActivityPurchaseConfirm.class, goods(329, 1, 300));
        assertEquals("com.norvania.dpaysdk.LoginActivity.action_payment", started(noUser, DPayActivityLogin.class, false).getAction());
        // An empty cart only toasts.
        pay(DPayActivityShoppingCart.class, null);
        assertEquals("购物车中没有商品", toast());
        // A cart filled while logged out still needs a login before paying.
        view(detail(324), "dpay_add_to_cart").performClick();
        started(pay(DPayActivityShoppingCart.class, null), DPayActivityLogin.class, false);

        newUser("shopcart02", 0); // the login takes the anonymous cart along
        // Goods 324 costs 50 against a balance of 0.
        Intent low = started(pay(DPayActivityShoppingCart.class, null), DPayActivityBalanceNotEnough.class, true);
        assertEquals(50f, low.getFloatExtra("extra_required_amount", 0), 0.001);

        StandInServer.credit("shopcart02", 1200);
        DPayManagerApiTest.balance();
        // With 1200 credited, goods 329 is bought once at 300.
        Activity first = pay(DPayActivityPurchaseConfirm.class, goods(329, 1, 300));
        waitFor(() -> first.isFinishing());
        // A second buy of the same goods is refused with a toast, and the screen stays open.
        Activity again = pay(DPayActivityPurchaseConfirm.class, goods(329, 1, 300));
        waitFor(() -> "该商品已经购买过了".equals(toast()));
        assertFalse(again.isFinishing());
        DPayActivityGoodsDetail d = detail(329);
        view(d, "dpay_add_to_cart").performClick();
        view(d, "dpay_add_to_cart").performClick();
        assertEquals("购物车中已有该商品", toast()); // a type-2 item goes in once
        Activity cart = pay(DPayActivityShoppingCart.class, null);
        // Paying the cart first checks for goods already bought and asks before removing them.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("购物车中有已购买过的商品，确定后将从购物车移除这些商品。", message());
        tap(AlertDialog.BUTTON_POSITIVE); // cancel keeps them
        // Goods 330 in the StandInServer's static goods map is switched to ptype 2 so it counts as
        // a second buy-once goods. The finally block puts ptype 3 back even when an assertion
        // fails.
        JSONObject monthCard = ReflectionHelpers.<Map<Integer, JSONObject>>getStaticField(StandInServer.class, "goods").get(330);
        monthCard.put("ptype", 2); // a second buy-once goods, bought meanwhile
        try {
            Activity other = pay(DPayActivityPurchaseConfirm.class, goods(330, 1, 250));
            waitFor(other::isFinishing);
            view(detail(330), "dpay_add_to_cart").performClick();
            // Paying again checks the cart anew and now reports both 329 and 330.
            view(cart, "dpay_btn_payment_now").performClick(); // this report names both
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
            tap(AlertDialog.BUTTON_NEGATIVE); // takes the goods bought before out of the cart
        } finally {
            monthCard.put("ptype", 3);
        }
        // Only 324 remains: one line at 50.
        assertEquals(1, cartSize());
        assertEquals("合计：50.00 点券", total(cart));
    }

    /** The first row of payment methods on a recharge center or balance-not-enough screen. */
    public static LinearLayout methods(Activity a) throws Exception {
        // The methods area gets one child when the methods load; the first row is the first child
        // of that LinearLayout.
        RelativeLayout modes = view(a, "dpay_rl_mode");
        waitFor(() -> modes.getChildCount() == 1);
        return (LinearLayout) ((LinearLayout) modes.getChildAt(0)).getChildAt(0);
    }

    public static String title(View method) {
        // A method's title is the dpay_recharge_pattern_title text inside it.
        return text(method.findViewById(ResourceUtil.getViewId("dpay_recharge_pattern_title")));
    }

    @Test
    public void balanceNotEnoughShowsTheAmountAndTheTopUpMethods() throws Exception {
        Intent intent = new Intent().putExtra("extra_required_amount", 110f);
        // Logged out, the screen goes to login at once.
        started(build(DPayActivityBalanceNotEnough.class, intent), DPayActivityLogin.class, false); // logged out
        newUser("shoplow01", 0);
        Activity b = build(DPayActivityBalanceNotEnough.class, intent);
        // The needed amount comes from the intent.
        assertEquals("余额不足，还需 110.00 点券，请选择充值方式", text(b, "dpay_need_charge_amount"));
        LinearLayout row = methods(b);
        assertEquals("支付宝 银行卡", title(row.getChildAt(0)) + " " + title(row.getChildAt(1)));
        row.getChildAt(1).performClick();
        // Picking the second method opens the amount screen for a result, which prefills 110 × 0.1
        // = 11 元.
        Intent amount = started(b, DPayActivityRechargeAmount.class, true);
        assertEquals("11", text(build(DPayActivityRechargeAmount.class, amount), "dpay_et_other_amount")); // 110 点券 in 元
        // A paid result from the amount screen is passed on to this screen's caller.
        shadowOf(b).receiveResult(amount, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_result", 1));
        assertEquals(1, shadowOf(b).getResultIntent().getIntExtra("extra_recharge_result", 0));
    }
}
