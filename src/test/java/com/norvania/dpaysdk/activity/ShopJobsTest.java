package com.norvania.dpaysdk.activity;

import static com.example.djgametest.TestSupport.view;
import static com.example.djgametest.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.djgametest.MainActivity;
import com.example.djgametest.R;
import com.example.djgametest.TestSupport;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.pulltorefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** J20–J25: shop, goods list, goods detail, purchase confirm, cart, balance not enough. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopJobsTest.ManagedDialogs.class)
public class ShopJobsTest {

    /**
     * Robolectric's ShadowActivity.showDialog(id, args) calls onCreateDialog(id) and drops args, so
     * screens that build their dialogs in onCreateDialog(id, args) show nothing. Android's own
     * showDialog and dismissDialog run here instead.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return Reflector.reflector(Real.class, real).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            Reflector.reflector(Real.class, real).dismissDialog(id);
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);
        }
    }

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.startMain();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView().findViewById(ResourceUtil.getViewId("dpay_tv_toastview"))).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void newUser(String name, double money) throws Exception {
        ServerApi.register(name, "secret123");
        if (money > 0) {
            StandInServer.credit(name, money);
        }
        TestSupport.login(name, "secret123");
    }

    @Test
    public void shopListsCategoriesFiltersByTypeAndShowsTheNoticeOnce() throws Exception {
        main.findViewById(R.id.shopping).performClick();
        DPayActivityShoppingMall mall = next(main, DPayActivityShoppingMall.class);
        LinearLayout list = view(mall, "dpay_ll_goods_category");
        waitFor(() -> list.getChildCount() == 9);
        assertEquals("全部商品", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("道具", ((TextView) list.getChildAt(6)).getText().toString());

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("欢迎", ((TextView) notice.findViewById(ResourceUtil.getViewId("dpay_msg_title"))).getText().toString());
        notice.findViewById(ResourceUtil.getViewId("dpay_btn_ok")).performClick();
        assertFalse(notice.isShowing());

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(mall).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("extra_consumption_type"));
        assertEquals(0, intent.getIntExtra("extra_category_id", -1));
        ((CheckBox) view(mall, "dpay_consumption_category")).setChecked(true);
        ((CheckBox) view(mall, "dpay_subscribe_category")).setChecked(true);
        list.getChildAt(6).performClick();
        intent = shadowOf(mall).getNextStartedActivity();
        assertEquals("1,3", intent.getStringExtra("extra_consumption_type"));
        assertEquals(3, intent.getIntExtra("extra_category_id", -1));

        // A second visit does not show the same notice again
        ShadowDialog.reset();
        DPayActivityShoppingMall again = Robolectric.buildActivity(DPayActivityShoppingMall.class).setup().get();
        LinearLayout list2 = view(again, "dpay_ll_goods_category");
        waitFor(() -> list2.getChildCount() == 9);
        TestSupport.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    static Intent goodsListIntent(String type, int category) {
        return new Intent().putExtra("extra_consumption_type", type).putExtra("extra_category_id", category);
    }

    /** Taps a dialog button; AlertDialog hands the tap to its listener through the looper. */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    static void scrollToEnd(GridView grid) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void goodsListPagesByTwentyAndOpensTheDetail() throws Exception {
        DPayActivityGoodsList list = Robolectric.buildActivity(DPayActivityGoodsList.class, goodsListIntent("0", 3)).setup().get();
        GridView grid = ((PullToRefreshGridView) view(list, "dpay_gridview")).getRefreshableView();
        waitFor(() -> grid.getAdapter().getCount() == 20);
        assertEquals("欢迎", text(list, "dpay_hello"));
        assertEquals("点击登录", text(list, "dpay_tv_balance"));
        view(list, "dpay_tv_balance").performClick();
        assertEquals(DPayActivityLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getCount() == 23);
        scrollToEnd(grid);
        waitFor(() -> "没有更多商品了".equals(toast()));
        assertEquals(23, grid.getAdapter().getCount());

        grid.performItemClick(null, 22, 22);
        DPayGoods goods = shadowOf(list).getNextStartedActivity().getParcelableExtra("extra_goods");
        assertEquals(421, goods.id);
        assertEquals("道具包 22", goods.name);
    }

    @Test
    public void goodsListFiltersShowsTheBalanceAndRejectsAMissingCategory() throws Exception {
        newUser("shoplist01", 120);
        DPayActivityGoodsList list = Robolectric.buildActivity(DPayActivityGoodsList.class, goodsListIntent("2", 0)).setup().get();
        GridView grid = ((PullToRefreshGridView) view(list, "dpay_gridview")).getRefreshableView();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(329, ((DPayGoods) grid.getAdapter().getItem(0)).id);
        assertEquals("您好，shoplist01", text(list, "dpay_hello"));
        assertEquals("余额：120.00 点券", text(list, "dpay_tv_balance"));

        Intent noCategory = new Intent().putExtra("extra_consumption_type", "0");
        DPayActivityGoodsList bad = Robolectric.buildActivity(DPayActivityGoodsList.class, noCategory).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals("数据传递错误", toast());
    }

    static DPayGoods goods(int id, String name, float price, float promotion) {
        DPayGoods g = new DPayGoods();
        g.id = id;
        g.name = name;
        g.price = price;
        g.promotionPrice = promotion;
        return g;
    }

    static DPayActivityGoodsDetail detail(DPayGoods g) throws Exception {
        DPayActivityGoodsDetail d = Robolectric.buildActivity(DPayActivityGoodsDetail.class,
                new Intent().putExtra("extra_goods", g)).setup().get();
        waitFor(() -> "消耗型道具".equals(d.titleView.getText().toString())
                || "非消耗型道具".equals(d.titleView.getText().toString()));
        return d;
    }

    @Test
    public void goodsDetailRefreshesStepsAddsToCartAndBuysAfterLogin() throws Exception {
        // Opened with the list's bare copy; the server's copy carries the promotion price
        DPayActivityGoodsDetail d = detail(goods(325, "", 0, -1));
        assertEquals("170 宝石", text(d, "dpay_subtitle"));
        assertEquals("原价：170.00 点券", text(d, "dpay_cost_price"));
        assertEquals("优惠价：150.00 点券", text(d, "dpay_discount_price"));
        assertEquals(View.VISIBLE, view(d, "dpay_discount_price").getVisibility());

        TextView number = view(d, "dpay_goods_number");
        view(d, "dpay_narrow").performClick();
        assertEquals("1", number.getText().toString());
        view(d, "dpay_enlarge").performClick();
        assertEquals("2", number.getText().toString());
        number.setText("999999");
        view(d, "dpay_enlarge").performClick();
        assertEquals("999999", number.getText().toString());
        assertEquals("已达到最大数量", toast());
        number.setText("0");
        assertEquals("1", number.getText().toString());
        view(d, "dpay_enlarge").performClick();
        view(d, "dpay_enlarge").performClick();

        view(d, "dpay_add_to_cart").performClick();
        assertEquals("已加入购物车", toast());
        view(d, "dpay_add_to_cart").performClick();
        assertEquals(1, GoodsCache.getInstance().getGoods(0).size());
        assertEquals(6, GoodsCache.getInstance().getGoods(0).get(0).count);
        assertEquals("1", text(d, "dpay_list_num"));

        // Logged out: buy now asks for login first, then goes on to purchase confirm
        view(d, "dpay_buy_now").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("购买商品需要先登录，现在登录吗？", shadowOf(dialog).getMessage().toString());
        tap(dialog, AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult login = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(DPayActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        newUser("shopdetail01", 0);
        shadowOf(d).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent confirm = shadowOf(d).getNextStartedActivity();
        assertEquals(DPayActivityPurchaseConfirm.class.getName(), confirm.getComponent().getClassName());
        assertEquals(3, ((DPayGoods) confirm.getParcelableExtra("extra_goods")).count);
    }

    @Test
    public void goodsDetailTakesANonConsumableOnceAndBuysAtOnceWhenLoggedIn() throws Exception {
        newUser("shopdetail02", 0);
        DPayActivityGoodsDetail d = detail(goods(329, "", 0, -1));
        assertEquals(View.GONE, view(d, "dpay_goods_number").getVisibility());
        assertEquals(View.GONE, view(d, "dpay_discount_price").getVisibility());
        view(d, "dpay_add_to_cart").performClick();
        view(d, "dpay_add_to_cart").performClick();
        assertEquals("购物车中已有该商品", toast());
        assertEquals(1, GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size());
        view(d, "dpay_buy_now").performClick();
        assertEquals(DPayActivityPurchaseConfirm.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    static DPayActivityPurchaseConfirm confirm(DPayGoods g, int count) {
        g.count = count;
        return Robolectric.buildActivity(DPayActivityPurchaseConfirm.class, new Intent().putExtra("extra_goods", g)).setup().get();
    }

    static void refreshBalance() throws Exception {
        final boolean[] done = new boolean[1];
        DPayManager.getAccountDetail(new DPayGetAccountDetailListener() {
            @Override
            public void onGetUserBalance(DPayResultCode code, float balance, float consume, float recharge) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void purchaseConfirmTopsUpAShortfallThenBuysAndShowsTheNewBalance() throws Exception {
        newUser("shopbuy01", 0);
        DPayActivityPurchaseConfirm c = confirm(goods(326, "100,000 金币", 30, -1), 2);
        assertEquals("100,000 金币", text(c, "dpay_goods_name"));
        assertEquals("合计：60.00 点券", text(c, "dpay_total_payment"));
        view(c, "dpay_btn_payment_now").performClick();
        ShadowActivity.IntentForResult low = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(DPayActivityBalanceNotEnough.class.getName(), low.intent.getComponent().getClassName());
        assertEquals(60f, low.intent.getFloatExtra("extra_required_amount", 0), 0.001);

        // Back from topping up with enough money: the payment goes on
        StandInServer.credit("shopbuy01", 100);
        refreshBalance();
        shadowOf(c).receiveResult(low.intent, Activity.RESULT_OK, null);
        waitFor(() -> c.isFinishing());
        Intent done = shadowOf(c).getNextStartedActivity();
        assertEquals(DPayActivityPurchaseSuccessed.class.getName(), done.getComponent().getClassName());
        DPayActivityPurchaseSuccessed success = Robolectric.buildActivity(DPayActivityPurchaseSuccessed.class, done).setup().get();
        assertEquals("余额：40.00 点券", text(success, "dpay_tv_balance"));
        assertEquals("共消费：60.00 点点券", text(success, "dpay_total_payment"));
    }

    @Test
    public void purchaseConfirmAsksForLoginAndRefusesAnItemBoughtBefore() throws Exception {
        DPayActivityPurchaseConfirm c = confirm(goods(329, "双倍金币（永久）", 300, -1), 1);
        view(c, "dpay_btn_payment_now").performClick();
        assertEquals("com.norvania.dpaysdk.LoginActivity.action_payment", shadowOf(c).getNextStartedActivity().getAction());

        newUser("shopbuy02", 600);
        DPayActivityPurchaseConfirm first = confirm(goods(329, "双倍金币（永久）", 300, -1), 1);
        view(first, "dpay_btn_payment_now").performClick();
        waitFor(() -> first.isFinishing());
        DPayActivityPurchaseConfirm second = confirm(goods(329, "双倍金币（永久）", 300, -1), 1);
        view(second, "dpay_btn_payment_now").performClick();
        waitFor(() -> "该商品已经购买过了".equals(toast()));
        assertFalse(second.isFinishing());
        assertEquals(300f, DPayManager.getUserBalance(), 0.001);
    }

    static View row(ListView list, int i) throws Exception {
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    @Test
    public void cartChangesCountsAndChecksOutAndTheSuccessScreenEmptiesIt() throws Exception {
        newUser("shopcart01", 1000);
        DPayActivityGoodsDetail d = detail(goods(324, "", 0, -1));
        view(d, "dpay_enlarge").performClick();
        view(d, "dpay_add_to_cart").performClick();
        DPayActivityGoodsDetail d2 = detail(goods(326, "", 0, -1));
        view(d2, "dpay_add_to_cart").performClick();
        assertEquals("2", text(d2, "dpay_list_num"));
        view(d2, "dpay_btn_submit").performClick();
        DPayActivityShoppingCart cart = next(d2, DPayActivityShoppingCart.class);
        assertEquals("合计：130.00 点券", text(cart, "dpay_total_payment"));

        ListView list = view(cart, "dpay_listview");
        row(list, 0).findViewById(ResourceUtil.getViewId("dpay_enlarge")).performClick();
        assertEquals("合计：180.00 点券", text(cart, "dpay_total_payment"));
        row(list, 0).findViewById(ResourceUtil.getViewId("dpay_narrow")).performClick();
        row(list, 0).findViewById(ResourceUtil.getViewId("dpay_narrow")).performClick();
        row(list, 0).findViewById(ResourceUtil.getViewId("dpay_narrow")).performClick();
        assertEquals("合计：80.00 点券", text(cart, "dpay_total_payment"));
        row(list, 1).findViewById(ResourceUtil.getViewId("dpay_btn_trash")).performClick();
        tap((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("合计：50.00 点券", text(cart, "dpay_total_payment"));

        view(cart, "dpay_btn_payment_now").performClick();
        waitFor(() -> cart.isFinishing());
        DPayActivityPurchaseSuccessed success = next(cart, DPayActivityPurchaseSuccessed.class);
        assertEquals(1, ((LinearLayout) view(success, "dpay_ll_purchase")).getChildCount());
        assertEquals("余额：950.00 点券", text(success, "dpay_tv_balance"));
        assertEquals(0, GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size());
    }

    @Test
    public void cartCheckoutChecksEmptyCartLoginShortfallAndItemsBoughtBefore() throws Exception {
        DPayActivityShoppingCart empty = Robolectric.buildActivity(DPayActivityShoppingCart.class).setup().get();
        view(empty, "dpay_btn_payment_now").performClick();
        assertEquals("购物车中没有商品", toast());

        view(detail(goods(324, "", 0, -1)), "dpay_add_to_cart").performClick();
        DPayActivityShoppingCart out = Robolectric.buildActivity(DPayActivityShoppingCart.class).setup().get();
        view(out, "dpay_btn_payment_now").performClick();
        assertEquals("com.norvania.dpaysdk.LoginActivity.action_payment", shadowOf(out).getNextStartedActivity().getAction());

        // The login takes the anonymous cart along; the balance is 0
        newUser("shopcart02", 0);
        DPayActivityShoppingCart poor = Robolectric.buildActivity(DPayActivityShoppingCart.class).setup().get();
        view(poor, "dpay_btn_payment_now").performClick();
        ShadowActivity.IntentForResult low = shadowOf(poor).getNextStartedActivityForResult();
        assertEquals(DPayActivityBalanceNotEnough.class.getName(), low.intent.getComponent().getClassName());
        assertEquals(50f, low.intent.getFloatExtra("extra_required_amount", 0), 0.001);

        // Goods 329 is owned already: the dialog takes it out of the cart
        StandInServer.credit("shopcart02", 700);
        DPayActivityPurchaseConfirm c = confirm(goods(329, "双倍金币（永久）", 300, -1), 1);
        view(c, "dpay_btn_payment_now").performClick();
        waitFor(() -> c.isFinishing());
        view(detail(goods(329, "", 0, -1)), "dpay_add_to_cart").performClick();
        DPayActivityShoppingCart cart = Robolectric.buildActivity(DPayActivityShoppingCart.class).setup().get();
        assertEquals("合计：350.00 点券", text(cart, "dpay_total_payment"));
        view(cart, "dpay_btn_payment_now").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("购物车中有已购买过的商品，确定后将从购物车移除这些商品。", shadowOf(dialog).getMessage().toString());
        tap(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size());
        assertEquals(324, GoodsCache.getInstance().getGoods(DPayManager.getUserId()).get(0).id);
        assertEquals("合计：50.00 点券", text(cart, "dpay_total_payment"));
    }

    @Test
    public void balanceNotEnoughShowsTheAmountAndTheTopUpMethods() throws Exception {
        Intent intent = new Intent().putExtra("extra_required_amount", 12.5f);
        DPayActivityBalanceNotEnough out = Robolectric.buildActivity(DPayActivityBalanceNotEnough.class, intent).setup().get();
        assertEquals("com.norvania.dpaysdk.LoginActivity.action_recharge", shadowOf(out).getNextStartedActivity().getAction());

        newUser("shoplow01", 0);
        DPayActivityBalanceNotEnough b = Robolectric.buildActivity(DPayActivityBalanceNotEnough.class, intent).setup().get();
        assertEquals("余额不足，还需 12.50 点券，请选择充值方式", text(b, "dpay_need_charge_amount"));
        RelativeLayout modes = view(b, "dpay_rl_mode");
        waitFor(() -> modes.getChildCount() == 1);
        LinearLayout firstRow = (LinearLayout) ((LinearLayout) modes.getChildAt(0)).getChildAt(0);
        assertEquals("支付宝", ((TextView) firstRow.getChildAt(0).findViewById(ResourceUtil.getViewId("dpay_recharge_pattern_title"))).getText().toString());
        assertEquals("银行卡", ((TextView) firstRow.getChildAt(1).findViewById(ResourceUtil.getViewId("dpay_recharge_pattern_title"))).getText().toString());
        assertNull(firstRow.getChildAt(2).findViewById(ResourceUtil.getViewId("dpay_recharge_pattern_title")));

        firstRow.getChildAt(1).performClick();
        ShadowActivity.IntentForResult amount = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(DPayActivityRechargeAmount.class.getName(), amount.intent.getComponent().getClassName());
        assertEquals(2, amount.intent.getIntExtra("extra_recharge_pattern_id", 0));
        assertEquals(12.5f, amount.intent.getFloatExtra("extra_required_amount", 0), 0.001);
        Intent paid = new Intent().putExtra("extra_recharge_result", 1);
        shadowOf(b).receiveResult(amount.intent, Activity.RESULT_OK, paid);
        assertTrue(b.isFinishing());
        assertEquals(1, shadowOf(b).getResultIntent().getIntExtra("extra_recharge_result", 0));
    }
}
