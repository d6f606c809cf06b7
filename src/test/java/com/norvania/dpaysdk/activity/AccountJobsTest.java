/*
 * Drives MainActivity's account buttons and the SDK's login, register, agreement and registered
 * screens under Robolectric. It checks the intents each screen starts, the results it returns, the
 * toasts it shows, and the session and listener state a login leaves. Each screen is built from
 * the intent captured from the screen before it, and results are passed back with receiveResult.
 * Helpers register accounts straight through ServerApi, type into fields found by SDK resource
 * name, and wait for the toast and re-enabled button that end each server round trip.
 */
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.djgametest.MainActivity;
import com.example.djgametest.R;
import com.example.djgametest.TestSupport;
import com.example.djgametest.common;
import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** MainActivity's account buttons, login, register, the registered screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The action MainActivity's login button sets. A login started with it finishes with RESULT_OK
     * and starts nothing; one started with a plain intent opens the user center.
     */
    private static final String THIRD_PARTY = "com.norvania.dpaysdk.LoginActivity.third_party";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** A fresh account on the server (the session is signed out again by the login that follows). */
    static String newUser(String name, String password) {
        // Fails the test at once if the name is already taken, so each test registers its own
        // name.
        assertEquals(ResultCode.SUCCESS, ServerApi.register(name, password).getResult());
        return name;
    }

    /** The text of the SDK's own toast view (the login overlay is a plain toast). */
    static String sdkToast() {
        // Reads the text view inside the latest toast's custom view, which throws if no toast has
        // been shown since the last reset.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.norvania.dpaysdk.resource.ResourceUtil.getViewId("dpay_tv_toastview")))
                .getText().toString();
    }

    /** Clicks the button and waits for the SDK toast the click ends with; returns its text. */
    static String submit(Activity a, String button) throws Exception {
        // Clearing the toasts first keeps an earlier toast from ending the wait at once.
        ShadowToast.reset();
        view(a, button).performClick();
        // Waiting for the button to be enabled as well means the next case types and clicks only
        // once the screen takes input again.
        waitFor(() -> ShadowToast.getLatestToast() != null && view(a, button).isEnabled());
        return sdkToast();
    }

    static void type(Activity a, String field, String text) {
        ((EditText) view(a, field)).setText(text);
    }

    /** Records the SDK events told to a listener, with the user name at that moment. */
    static List<String> listen() {
        // The listener goes into DPayManager.listeners, which reset empties, so events never carry
        // over between tests.
        List<String> events = new ArrayList<String>();
        DPayManager.addOnSDKListener(new DPayOnSDKListener() {
            // Reading the user name when the event fires shows whether the session already holds
            // the user at that point.
            public void onUserLogin() { events.add("login " + DPayManager.getUserName()); }
            public void onUserLogout() { events.add("logout " + DPayManager.getUserName()); }
            public void onSDKExit() { events.add("exit"); }
        });
        return events;
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity from, Class<?> expected) {
        // Takes the intent off the started queue, so successive calls check successive starts in
        // order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent last started for a result (also taken off the plain started list). */
    static Intent forResult(Activity from, Class<?> expected) {
        // A start for a result is also queued as a plain start. Popping it there keeps a later
        // next from seeing it again.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainLoginButtonLogsInForResultThenOpensUserCenter() throws Exception {
        MainActivity main = TestSupport.startMain();
        String name = newUser("acj_main", "secret123");
        main.findViewById(R.id.login).performClick();
        Intent started = forResult(main, DPayActivityLogin.class);
        assertEquals(THIRD_PARTY, started.getAction());

        DPayActivityLogin login = build(DPayActivityLogin.class, started);
        type(login, "dpay_et_user", name);
        type(login, "dpay_et_password", "secret123");
        view(login, "dpay_btn_login").performClick();
        // The third-party login returns RESULT_OK and starts no user center of its own.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Clearing the log leaves only what MainActivity logs while handling the result, which
        // includes the new user id.
        ShadowLog.clear();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        int uin = DPayManager.getUserId();
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("isUserLoggedIn" + uin)));

        // With a user now logged in, the login button and account_manager both open the user
        // center.
        main.findViewById(R.id.login).performClick();
        next(main, DPayActivityUserCenter.class);
        main.findViewById(R.id.account_manager).performClick();
        next(main, DPayActivityUserCenter.class);
    }

    @Test
    public void mainBackButtonFinishesAndMarksGameFinished() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.back).performClick();
        // Back only finishes the activity. common.isFinish turns true only once the activity is
        // destroyed.
        assertTrue(controller.get().isFinishing());
        assertFalse(common.isFinish);
        controller.pause().stop().destroy();
        assertTrue(common.isFinish);
    }

    @Test
    public void loginWithoutCallerStoresUserMovesCartAndOpensUserCenter() throws Exception {
        TestSupport.startMain();
        String name = newUser("acj_cart", "secret123");
        List<String> events = listen();
        DPayGoods goods = new DPayGoods();
        goods.id = 324;
        goods.count = 2;
        // The cart is kept under key 0 before login. The login moves it to the new user's id and
        // leaves key 0 empty.
        GoodsCache.getInstance().addGoods(0, goods);

        DPayActivityLogin login = build(DPayActivityLogin.class, new Intent());
        type(login, "dpay_et_user", name);
        type(login, "dpay_et_password", "secret123");
        view(login, "dpay_btn_login").performClick();
        waitFor(login::isFinishing);

        int uin = DPayManager.getUserId();
        assertTrue(uin > 10002);
        assertEquals(name, DPaySession.getInstance().getUser().userName);
        // The login stores the name in the "payment" preferences, and a later login screen
        // prefills its user field from there.
        assertEquals(name, login.getSharedPreferences("payment", Context.MODE_PRIVATE).getString("user_name", null));
        assertEquals(0, GoodsCache.getInstance().getGoods(0).size());
        assertEquals(2, GoodsCache.getInstance().getGoods(uin).get(0).count);
        next(login, DPayActivityUserCenter.class);
        assertEquals("您好，" + name, ShadowToast.getTextOfLatestToast());
        // Exactly one event is heard, and it already carries the new name.
        assertEquals(List.of("login " + name), events);
        DPayActivityLogin next = build(DPayActivityLogin.class, new Intent());
        assertEquals(name, ((EditText) view(next, "dpay_et_user")).getText().toString());
    }

    @Test
    public void loginChecksFieldsAndShowsServerRefusals() throws Exception {
        TestSupport.startMain();
        DPayActivityLogin login = build(DPayActivityLogin.class, new Intent());
        // Each row holds a user name, a password and the expected toast. The empty-field rows are
        // caught before any call; the others are refusals from the server.
        String[][] cases = {
                {"", "x", "用户名和密码不能为空"},
                {"tester", "", "用户名和密码不能为空"},
                {"nobody_here", "whatever1", "用户名或密码错误"},
                {"tester", "wrongpass", "用户名或密码错误"},
                {"banned", "banned123", "该用户已被禁用"},
        };
        for (String[] c : cases) {
            type(login, "dpay_et_user", c[0]);
            type(login, "dpay_et_password", c[1]);
            assertEquals(c[2], submit(login, "dpay_btn_login"));
        }
        type(login, "dpay_et_user", "tester");
        type(login, "dpay_et_password", "wrongpass");
        ShadowToast.reset();
        ((EditText) view(login, "dpay_et_password")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowToast.getLatestToast() != null && view(login, "dpay_btn_login").isEnabled());
        assertEquals("用户名或密码错误", sdkToast());
        // A refused login keeps the screen open and leaves no user logged in.
        assertFalse(login.isFinishing());
        assertFalse(DPayManager.isUserLoggedIn());
    }

    @Test
    public void registerFromLoginPrefillsNameAndOnSuccessOpensRegisteredScreen() throws Exception {
        TestSupport.startMain();
        // Started with the third-party action, the login screen finishes with RESULT_OK once
        // registration reports success below.
        DPayActivityLogin login = build(DPayActivityLogin.class, new Intent(THIRD_PARTY));
        view(login, "dpay_btn_regist").performClick();
        Intent started = forResult(login, DPayActivityRegist.class);
        DPayActivityRegist regist = build(DPayActivityRegist.class, started);
        // The register screen fills in a generated name beginning with "player" after loading, so
        // the test waits before reading it.
        waitFor(() -> ((EditText) view(regist, "dpay_et_user")).getText().toString().startsWith("player"));
        String prefilled = ((EditText) view(regist, "dpay_et_user")).getText().toString();

        type(regist, "dpay_et_password", "secret123");
        view(regist, "dpay_btn_agree_and_regist").performClick();
        waitFor(regist::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // A successful registration logs the new user in under the prefilled name and opens the
        // registered screen.
        next(regist, DPayActivityRegistSuccess.class);
        assertEquals(prefilled, DPayManager.getUserName());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerChecksNameAndPasswordAndShowsTakenName() throws Exception {
        TestSupport.startMain();
        DPayActivityRegist regist = build(DPayActivityRegist.class, new Intent());
        // Waits for the generated name first, so it cannot overwrite the text typed below.
        waitFor(() -> ((EditText) view(regist, "dpay_et_user")).length() > 0);
        // Cases: a name too short for the format, passwords of 6 and 16 characters outside 7 to
        // 15, and a taken name, which shows the server's message. c[0] labels a failing case.
        String[][] cases = {
                {"ab", "secret123", "用户名格式不正确"},
                {"fine_name1", "short6", "密码长度应为7到15位"},
                {"fine_name1", "sixteen_chars_xx", "密码长度应为7到15位"},
                {"tester", "secret123", ResultCode.USER_ALREADY_EXIST.message},
        };
        for (String[] c : cases) {
            type(regist, "dpay_et_user", c[0]);
            type(regist, "dpay_et_password", c[1]);
            assertEquals(c[0], c[2], submit(regist, "dpay_btn_agree_and_regist"));
        }
        assertFalse(regist.isFinishing());
    }

    @Test
    public void agreementDialogLoadsServersAgreementPage() throws Exception {
        TestSupport.startMain();
        DPayActivityRegist regist = build(DPayActivityRegist.class, new Intent());
        view(regist, "dpay_btn_registration_agreement").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(com.norvania.dpaysdk.resource.ResourceUtil.getViewId("dpay_webview"));
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://billing.example/agreement.html", shadowOf(web).getLastLoadedUrl());
        // The page-finished callback is fired by hand. After it, the loading view that is first in
        // the WebView's parent is hidden and the WebView is shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        android.view.ViewGroup page = (android.view.ViewGroup) web.getParent();
        assertEquals(android.view.View.GONE, page.getChildAt(0).getVisibility());
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
    }

    @Test
    public void registeredScreenOpensUserCenterOrBindMail() throws Exception {
        TestSupport.startMain();
        DPayActivityRegistSuccess done = build(DPayActivityRegistSuccess.class, new Intent());
        // Each button of the registered screen opens its target screen and finishes this one.
        view(done, "dpay_btn_back_again").performClick();
        next(done, DPayActivityUserCenter.class);
        assertTrue(done.isFinishing());
        DPayActivityRegistSuccess again = build(DPayActivityRegistSuccess.class, new Intent());
        view(again, "dpay_btn_immediately_bind_mail").performClick();
        next(again, DPayActivityBindMail.class);
        assertTrue(again.isFinishing());
    }
}
