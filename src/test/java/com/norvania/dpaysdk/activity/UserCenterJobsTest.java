/*
 * Drives the account screens under Robolectric, against the server that StandInServer runs,
 * through helpers from AccountJobsTest and TestSupport. Each test creates its own named user,
 * usually signs it in, builds one screen, types into fields by view id and presses submit, then
 * compares the message that submit returns with the expected one. Most tests feed a table of rows
 * in order, and only the last row is meant to succeed. The tests then check whether the screen is
 * finishing, which activity it starts next, the shared DPaySession and DPayManager state, and the
 * server's state through direct ServerApi calls.
 */
package com.norvania.dpaysdk.activity;

import static com.example.djgametest.TestSupport.view;
import static com.example.djgametest.TestSupport.waitFor;
import static com.norvania.dpaysdk.activity.AccountJobsTest.build;
import static com.norvania.dpaysdk.activity.AccountJobsTest.newUser;
import static com.norvania.dpaysdk.activity.AccountJobsTest.next;
import static com.norvania.dpaysdk.activity.AccountJobsTest.submit;
import static com.norvania.dpaysdk.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.example.djgametest.TestSupport;
import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Retrieve password, user center, modify password, bind mail, logout, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

    /**
     * Password for every account these tests create; the modify and bind tables submit it as the
     * correct current password.
     */
    private static final String PW = "secret123";

    /**
     * Runs before each test, so every test starts from TestSupport's reset state with the main
     * activity started.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startMain();
    }

    /**
     * Registers the account and then signs it in, returning the name so callers can reuse it in
     * assertions and server calls.
     */
    private static String loggedIn(String name) throws Exception {
        newUser(name, PW);
        TestSupport.login(name, PW);
        return name;
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(android.app.Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void retrievePasswordByNameOrByMail() throws Exception {
        // The mail is bound straight through ServerApi, so that the fourth row can look the
        // account up by mail.
        String name = newUser("acj_retrieve", PW);
        assertEquals(ResultCode.SUCCESS, ServerApi.bindMail(name, PW, "acj_retrieve@mail.example").getResult());
        String[][] cases = {
                {"  ", "请输入用户名或邮箱"},
                {"nobody_here", ResultCode.USER_NOT_EXIST.message},
                {name, "找回密码成功，请查收邮件"},
                {"acj_retrieve@mail.example", "找回密码成功，请查收邮件"},
        };
        DPayActivityLogin login = build(DPayActivityLogin.class, new Intent());
        view(login, "dpay_btn_retrieve_password").performClick();
        // The Intent that the click started is kept and reused to build a fresh screen for each
        // row.
        Intent opened = next(login, DPayActivityRetrievePassword.class);
        for (String[] c : cases) {
            // A new screen is built per row because a successful row finishes the screen it ran
            // on.
            DPayActivityRetrievePassword screen = build(DPayActivityRetrievePassword.class, opened);
            type(screen, "dpay_et_user", c[0]);
            assertEquals(c[0], c[1], submit(screen, "dpay_btn_submit"));
            // c[0] labels the failing row in the assertion output, and a screen must be finishing
            // exactly on the rows whose message has the success prefix.
            assertEquals(c[0], c[1].startsWith("找回"), screen.isFinishing());
        }
    }

    @Test
    public void userCenterShowsAccountAndOpensItsRows() throws Exception {
        String name = loggedIn("acj_center");
        // Credits 25 on the server, which the screen must show formatted with two decimals as
        // 25.00.
        StandInServer.credit(name, 25);
        DPayActivityUserCenter center = build(DPayActivityUserCenter.class, new Intent());
        assertEquals(name, text(center, "dpay_tv_username"));
        // Read through waitFor, so the test allows the balance to arrive after build returns,
        // unlike the name checked just above.
        waitFor(() -> text(center, "dpay_tv_balance").contains("25.00"));
        assertEquals("未绑定邮箱", text(center, "dpay_tv_mail"));
        view(center, "dpay_rl_modify_password").performClick();
        next(center, DPayActivityModifyPassWord.class);
        view(center, "dpay_rl_recharge").performClick();
        next(center, DPayActivityRechargeCenter.class);
        view(center, "dpay_rl_bind_mail").performClick();
        next(center, DPayActivityBindMail.class);

        // Sets a mail on the session user and builds a new screen, which then shows that mail with
        // the unverified label and sends the mail row to the bind-new-mail screen.
        DPaySession.getInstance().getUser().email = "acj_center@mail.example";
        DPayActivityUserCenter withMail = build(DPayActivityUserCenter.class, new Intent());
        assertEquals("acj_center@mail.example", text(withMail, "dpay_tv_mail"));
        assertEquals("未验证", text(withMail, "dpay_btn_user_bind_mail"));
        view(withMail, "dpay_rl_bind_mail").performClick();
        next(withMail, DPayActivityBindNewMail.class);
    }

    @Test
    public void modifyPasswordChecksInputAndOldPassword() throws Exception {
        String name = loggedIn("acj_modify");
        DPayActivityModifyPassWord screen = build(DPayActivityModifyPassWord.class, new Intent());
        // The same screen is reused with both fields retyped for each row. A new password of 6
        // ("short6") or 16 ("sixteen_chars_xx") characters gets the length message, while the
        // 10-character "newpass123" passes, and the wrong old password is rejected by the server.
        String[][] cases = {
                {"", "newpass123", "此项不能为空"},
                {PW, "short6", "密码长度应为7到15位"},
                {PW, "sixteen_chars_xx", "密码长度应为7到15位"},
                {"wrongpass", "newpass123", ResultCode.PASSWORD_ERROR.message},
                {PW, "newpass123", "密码修改成功"},
        };
        for (String[] c : cases) {
            type(screen, "dpay_et_old_password", c[0]);
            type(screen, "dpay_et_new_password", c[1]);
            assertEquals(c[2], submit(screen, "dpay_btn_submit"));
        }
        assertTrue(screen.isFinishing());
        next(screen, DPayActivityUserCenter.class);
        // The change is proven on the server: a direct login with the new password succeeds.
        assertEquals(ResultCode.SUCCESS, ServerApi.login(name, "newpass123").getResult());
    }

    @Test
    public void bindMailAndBindNewMailStoreTheMail() throws Exception {
        loggedIn("acj_bind");
        DPayActivityBindMail bind = build(DPayActivityBindMail.class, new Intent());
        // The second row's password is a single space and is treated as empty. The third row
        // reaches the server and gets PASSWORD_ERROR.
        String[][] cases = {
                {"not-a-mail", PW, "邮箱格式不正确"},
                {"acj_bind1@mail.example", " ", "此项不能为空"},
                {"acj_bind1@mail.example", "wrongpass", ResultCode.PASSWORD_ERROR.message},
                {"acj_bind1@mail.example", PW, "邮箱绑定成功"},
        };
        for (String[] c : cases) {
            type(bind, "dpay_bind_new_mail", c[0]);
            type(bind, "dpay_et_password", c[1]);
            assertEquals(c[2], submit(bind, "dpay_btn_submit"));
        }
        assertTrue(bind.isFinishing());
        // A successful bind also updates the mail held in the session user.
        assertEquals("acj_bind1@mail.example", DPaySession.getInstance().getUser().email);

        DPayActivityBindNewMail rebind = build(DPayActivityBindNewMail.class, new Intent());
        // The password field is not typed yet, yet the format message is expected, so this screen
        // checks the mail format before the password.
        type(rebind, "dpay_bind_new_mail", "user@bad");
        assertEquals("邮箱格式不正确", submit(rebind, "dpay_btn_submit"));
        type(rebind, "dpay_bind_new_mail", "acj_bind2@mail.example");
        type(rebind, "dpay_et_password", PW);
        assertEquals("邮箱绑定成功", submit(rebind, "dpay_btn_submit"));
        assertTrue(rebind.isFinishing());
        assertEquals("acj_bind2@mail.example", DPaySession.getInstance().getUser().email);
    }

    @Test
    public void logoutEndsSessionClosesScreensAndTellsListeners() throws Exception {
        loggedIn("acj_logout");
        List<String> events = AccountJobsTest.listen();
        // A second user center is set up and paused first, so it sits beneath the one built next.
        ActivityController<DPayActivityUserCenter> below = Robolectric.buildActivity(DPayActivityUserCenter.class).setup().pause();
        DPayActivityUserCenter center = build(DPayActivityUserCenter.class, new Intent());
        below.stop(); // covered, as Android does
        // Clears earlier toasts so the wait below can only end on the logout toast.
        ShadowToast.reset();
        view(center, "dpay_btn_cancellation").performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("注销成功", AccountJobsTest.sdkToast());
        assertTrue(center.isFinishing());
        // Logout must also finish the covered screen, not just the one clicked.
        assertTrue(below.get().isFinishing());
        assertFalse(DPayManager.isUserLoggedIn());
        // Listeners get exactly one event.
        assertEquals(List.of("logout null"), events);
        // The server no longer has a user for this session, so a call that needs one answers
        // INVALIDATE_LOGIN.
        assertEquals(ResultCode.INVALIDATE_LOGIN, ServerApi.getAccountBalance().getResult());

        // Only create() is run: with no user, the user center finishes at once and starts the
        // login screen.
        DPayActivityUserCenter again = Robolectric.buildActivity(DPayActivityUserCenter.class).create().get();
        assertTrue(again.isFinishing());
        next(again, DPayActivityLogin.class);
    }

    @Test
    public void expiredServerSessionResetsUserAndOpensLogin() throws Exception {
        loggedIn("acj_expired");
        // Logs out on the server only, so the app still believes the user is signed in.
        assertEquals(ResultCode.SUCCESS, ServerApi.logout(DPayManager.getUserId()).getResult());
        DPayActivityModifyPassWord screen = build(DPayActivityModifyPassWord.class, new Intent());
        type(screen, "dpay_et_old_password", PW);
        type(screen, "dpay_et_new_password", "newpass123");
        // The first call that needs a login gets INVALIDATE_LOGIN. The app then clears its login
        // state and opens the login screen with the third_party action.
        assertEquals(ResultCode.INVALIDATE_LOGIN.message, submit(screen, "dpay_btn_submit"));
        assertFalse(DPayManager.isUserLoggedIn());
        assertEquals("com.norvania.dpaysdk.LoginActivity.third_party", next(screen, DPayActivityLogin.class).getAction());
    }

    @Test
    public void feedbackNeedsBothFields() throws Exception {
        loggedIn("acj_feedback");
        DPayActivityFeedBack screen = build(DPayActivityFeedBack.class, new Intent());
        String[][] cases = {
                {" ", "qq 12345", "此项不能为空"},
                {"Great game", "", "此项不能为空"},
                {new String(new char[501]).replace('\0', 'x'), "qq 12345", ResultCode.FEED_BACK_DATA_SCHEME_ERROR.message},
                {"Great game", "qq 12345", "反馈已提交，谢谢！"},
        };
        for (String[] c : cases) {
            type(screen, "dpay_feedback_content", c[0]);
            type(screen, "dpay_feedback_contact", c[1]);
            assertEquals(c[2], submit(screen, "dpay_btn_submit"));
        }
        assertTrue(screen.isFinishing());
    }
}
