/*
 * Opens every SDK screen under Robolectric and checks what they share: a title, the close and
 * navigation buttons, and no text containing "!!". open builds a screen from an intent and lets
 * TestSupport.settle() end its loads. It then checks the screen is resumed and shows an expected
 * string, using texts to gather every text and hint under a view. Later tests drive the navigation
 * drop-down and the about dialog. They also cover how the SDK context follows the screen that
 * comes back on top, and the close button, which finishes the SDK screens and calls the listeners'
 * onSDKExit.
 */
package com.norvania.dpaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.djgametest.MainActivity;
import com.example.djgametest.TestSupport;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;
import com.norvania.dpaysdk.resource.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Every SDK screen opens and the title bar's navigation, about dialog and close. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The host app's main activity, kept to check that closing the SDK leaves it running.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.startMain();
    }

    // ---- helpers ----

    private static String texts(View view) {
        // Walks the view tree depth first, appending each TextView's text and hint followed by
        // '|', so one contains() check covers a whole screen. A missing hint shows up as "null".
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|').append(((TextView) view).getHint()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void assertNoPlaceholder(View root) {
        // Fails, with all the gathered text as its message, when any text or hint contains "!!",
        // the marker this file treats as not resolved.
        String all = texts(root);
        assertFalse(all, all.contains("!!"));
    }

    /** Opens the screen, lets its loads end, checks it is resumed, titled and fully resolved. */
    private static <T extends Activity> T open(Intent intent, String shows) throws Exception {
        // The class is loaded from the intent's component name, so the intent must name its class,
        // as intent(Class) does.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume; settle() then lets the screen's loads end before
        // the checks.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        String name = type.getSimpleName();
        assertTrue(name, (Boolean) ReflectionHelpers.callInstanceMethod(screen, "isResumed"));
        // A screen that closed itself during setup fails here.
        assertFalse(name, screen.isFinishing());
        assertFalse(name, ((TextView) TestSupport.view(screen, "dpay_main_title")).getText().toString().isEmpty());
        assertNotNull(name, TestSupport.view(screen, "dpay_closed"));
        assertNotNull(name, TestSupport.view(screen, "dpay_navigation"));
        // Gathers from the decor view, so the title bar and the content are both covered.
        View root = screen.getWindow().getDecorView();
        assertNoPlaceholder(root);
        // The failure message carries the screen's text, to show what it did display.
        assertTrue(name + " shows " + shows + ": " + texts(root), texts(root).contains(shows));
        return screen;
    }

    private static Intent intent(Class<?> type) {
        // An explicit intent with the application as context, naming the class that open loads.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Registers a fresh user through the register screen, which logs it in. */
    private static void register(String name) throws Exception {
        // Registers with a fixed password; the wait below ends when the SDK reports a logged-in
        // user.
        DPayActivityRegist regist = Robolectric.buildActivity(DPayActivityRegist.class).setup().get();
        TestSupport.settle();
        ((EditText) TestSupport.view(regist, "dpay_et_user")).setText(name);
        ((EditText) TestSupport.view(regist, "dpay_et_password")).setText("secret123");
        TestSupport.view(regist, "dpay_btn_agree_and_regist").performClick();
        TestSupport.waitFor(() -> DPayManager.isUserLoggedIn());
    }

    private static DPayGoods goods325() {
        // Goods 325 with price 170 and promotion price 150, which the detail screen shows as
        // "150.00".
        DPayGoods goods = new DPayGoods();
        goods.id = 325;
        goods.name = "170 宝石";
        goods.type = 1;
        goods.price = 170;
        goods.promotionPrice = 150;
        goods.count = 1;
        return goods;
    }

    private static PopupWindow openDropDown(Activity screen) {
        // The drop-down is read as the application's latest PopupWindow, which is null if none has
        // been shown.
        TestSupport.view(screen, "dpay_navigation").performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // ---- account screens ----

    @Test
    public void accountScreensOpen() throws Exception {
        DPayActivityLogin login = open(intent(DPayActivityLogin.class), "登录");
        TestSupport.view(login, "dpay_btn_regist").performClick();
        // The register button starts the register screen for a result.
        Intent toRegist = shadowOf(login).getNextStartedActivityForResult().intent;
        DPayActivityRegist regist = open(toRegist, "同意协议并注册");
        // The register screen comes with a user name already filled in.
        assertFalse(((EditText) TestSupport.view(regist, "dpay_et_user")).getText().toString().isEmpty());
        ((EditText) TestSupport.view(regist, "dpay_et_user")).setText("scr_acc1");
        ((EditText) TestSupport.view(regist, "dpay_et_password")).setText("secret123");
        TestSupport.view(regist, "dpay_btn_agree_and_regist").performClick();
        TestSupport.waitFor(() -> DPayManager.isUserLoggedIn());
        // After registering, the screen starts the bind-mail prompt, checked here by its button
        // text.
        open(shadowOf(regist).getNextStartedActivity(), "立即绑定邮箱");

        // The user center shows the name just registered, since registering logged it in.
        open(intent(DPayActivityUserCenter.class), "scr_acc1");
        open(intent(DPayActivityModifyPassWord.class), "确认修改");
        open(intent(DPayActivityBindMail.class), "绑定邮箱");
        open(intent(DPayActivityBindNewMail.class), "绑定新邮箱");
        open(intent(DPayActivityRetrievePassword.class), "找回密码");
        open(intent(DPayActivityFeedBack.class), "提交反馈");
    }

    // ---- shop screens ----

    @Test
    public void shopScreensOpen() throws Exception {
        register("scr_shop1");
        open(intent(DPayActivityShoppingMall.class), "全部商品");
        // Category 0 with consumption type "0" lists all goods, including 170 宝石.
        open(intent(DPayActivityGoodsList.class).putExtra("extra_category_id", 0)
                .putExtra("extra_consumption_type", "0"), "170 宝石");
        Intent withGoods = intent(DPayActivityGoodsDetail.class).putExtra("extra_goods", goods325());
        open(withGoods, "150.00");
        // setClass reuses the same goods extra for the confirm and success screens; the success
        // screen shows the logged-in user.
        open(withGoods.setClass(RuntimeEnvironment.getApplication(), DPayActivityPurchaseConfirm.class), "立即支付");
        open(withGoods.setClass(RuntimeEnvironment.getApplication(), DPayActivityPurchaseSuccessed.class), "scr_shop1");
        open(intent(DPayActivityShoppingCart.class), "结算");
        // Without goods the two goods screens close in onCreate, so Android starts them no further.
        assertTrue(Robolectric.buildActivity(DPayActivityGoodsDetail.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DPayActivityPurchaseConfirm.class).create().get().isFinishing());
        TestSupport.settle();
    }

    // ---- recharge screens ----

    @Test
    public void rechargeScreensOpen() throws Exception {
        register("scr_pay1");
        // "银行卡" is one of the methods, shown once the methods load.
        DPayActivityRechargeCenter center = open(intent(DPayActivityRechargeCenter.class), "银行卡");
        ViewGroup grid = TestSupport.view(center, "dpay_rl_mode");
        ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        open(shadowOf(center).getNextStartedActivityForResult().intent, "确认充值");
        // 12.5f is shown with two decimals.
        open(intent(DPayActivityBalanceNotEnough.class).putExtra("extra_required_amount", 12.5f), "12.50");
        // The payment page needs only a URL and a recharge id to open.
        open(intent(DPayActivityRecharge.class)
                .putExtra("extra_recharge_url", "http://pay.example/phone/index.php/Recharge/pay?recharge_number=1")
                .putExtra("extra_recharge_id", "1"), "充值");
    }

    // ---- navigation drop-down, about dialog ----

    @Test
    public void navigationDropDownOpensScreensAndAbout() throws Exception {
        DPayActivityFeedBack feedback = open(intent(DPayActivityFeedBack.class), "提交反馈");
        // Opened from the feedback screen, so the feedback entry is the current one.
        PopupWindow dropDown = openDropDown(feedback);
        assertTrue(dropDown.isShowing());
        View menu = dropDown.getContentView();
        assertNoPlaceholder(menu);
        String[] entries = {"dpay_btn_personal_home_page", "dpay_btn_goods_store", "dpay_btn_recharge_center",
                "dpay_btn_user_feedback", "dpay_btn_about_us"};
        for (String entry : entries) {
            Button button = menu.findViewById(ResourceUtil.getViewId(entry));
            assertTrue(entry, button.isShown() && button.getText().length() > 0);
            // Every entry but the current screen's is clickable, and only the current one is drawn
            // in dpay_red.
            boolean own = entry.equals("dpay_btn_user_feedback");
            assertEquals(entry, !own, button.isClickable());
            assertEquals(entry, own, button.getCurrentTextColor() == ResourceUtil.getColor("dpay_red"));
        }

        // Choosing an entry closes the drop-down and starts that screen.
        menu.findViewById(ResourceUtil.getViewId("dpay_btn_goods_store")).performClick();
        assertFalse(dropDown.isShowing());
        assertEquals(DPayActivityShoppingMall.class.getName(),
                shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        // Logged out, the home entry leads to the login screen.
        openDropDown(feedback).getContentView()
                .findViewById(ResourceUtil.getViewId("dpay_btn_personal_home_page")).performClick();
        assertEquals(DPayActivityLogin.class.getName(),
                shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        openDropDown(feedback).getContentView()
                .findViewById(ResourceUtil.getViewId("dpay_btn_about_us")).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView sdkAbout = about.findViewById(ResourceUtil.getViewId("dpay_sdk_about"));
        // The SDK line of the about dialog is filled in later, hence the wait; the app lines are
        // there at once.
        TestSupport.waitFor(() -> sdkAbout.getText().toString().equals("2.0.0\nCopyright (c) Example Billing"));
        assertEquals("1.0\nCopyright (c) Example Games",
                ((TextView) about.findViewById(ResourceUtil.getViewId("dpay_app_about"))).getText().toString());
        assertEquals("DJ Game Test",
                ((TextView) about.findViewById(ResourceUtil.getViewId("dpay_app_name"))).getText().toString());
        assertNoPlaceholder(about.getWindow().getDecorView());
    }

    @Test
    public void navigationInertOnLoginAndWhenDeactivated() throws Exception {
        DPayActivityLogin login = open(intent(DPayActivityLogin.class), "登录");
        // On the login screen the navigation button is not clickable, so no drop-down opens.
        assertFalse(TestSupport.view(login, "dpay_navigation").isClickable());
        assertNull(openDropDown(login));

        // Switched off before the feedback screen opens, so its navigation is inert too.
        DPayManager.setNavigationActived(false);
        DPayActivityFeedBack feedback = open(intent(DPayActivityFeedBack.class), "提交反馈");
        assertFalse(TestSupport.view(feedback, "dpay_navigation").isClickable());
        assertNull(openDropDown(feedback));
    }

    @Test
    public void theScreenBackOnTopIsTheSdkContextAgain() throws Exception {
        // The mall is set up and then paused as the feedback screen comes over it.
        ActivityController<DPayActivityShoppingMall> mall = Robolectric.buildActivity(DPayActivityShoppingMall.class).setup().pause();
        ActivityController<DPayActivityFeedBack> feedback = Robolectric.buildActivity(DPayActivityFeedBack.class).setup();
        mall.stop(); // covered by the feedback screen, as Android does
        feedback.get().onBackPressed();
        feedback.pause();
        // The feedback screen is left with back. The mall restarts and resumes before the feedback
        // screen is destroyed, the order Android uses.
        mall.restart().resume();
        feedback.stop().destroy();
        // The resumed mall is the SDK's appContext again, and destroying the feedback screen
        // afterwards leaves that unchanged.
        assertSame(mall.get(), DPayManager.appContext);
    }

    // ---- close button ----

    @Test
    public void closeFinishesAllSdkScreensAndTellsListeners() throws Exception {
        // Held in an array so the anonymous listener can change it.
        final int[] exits = {0};
        DPayManager.addOnSDKListener(new DPayOnSDKListener() {
            public void onUserLogin() {
            }

            public void onUserLogout() {
            }

            public void onSDKExit() {
                exits[0]++;
            }
        });
        ActivityController<DPayActivityShoppingMall> mall = Robolectric.buildActivity(DPayActivityShoppingMall.class).setup().pause();
        DPayActivityFeedBack feedback = open(intent(DPayActivityFeedBack.class), "提交反馈");
        mall.stop(); // covered by the feedback screen, as Android does
        // Closing from one screen also finishes the stopped mall below it and calls onSDKExit
        // once.
        TestSupport.view(feedback, "dpay_closed").performClick();
        assertTrue(feedback.isFinishing());
        assertTrue(mall.get().isFinishing());
        assertEquals(1, exits[0]);
        assertFalse(main.isFinishing());
    }
}
