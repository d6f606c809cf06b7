/*
 * Drives the recharge screens under Robolectric against the StandInServer. The center lists the
 * payment methods and opens the amount screen. The amount screen creates a recharge and opens the
 * payment page, which loads the pay URL and reports the result. Each test starts from reset() and
 * startMain(), logs in a new user where it needs one and builds screens with helpers imported from
 * ShopJobsTest. Results travel back up the chain through receiveResult, so each screen's result
 * intent is checked against what the screen it opened handed back. A center must load its methods
 * before an amount screen is built on its own.
 */
package com.norvania.dpaysdk.activity;

import static com.example.djgametest.TestSupport.*;
import static com.norvania.dpaysdk.activity.ShopJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayManagerApiTest;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** Recharge center, recharge amount, payment page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopJobsTest.ManagedDialogs.class)
public class RechargeJobsTest {

    /**
     * Before every test, resets through TestSupport and starts the main activity.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        startMain();
    }

    /**
     * Builds the intent the amount screen reads: the method's index, its pattern id and an amount
     * in 元. An amount of -1 means none was given and the user has to pick or type one, as with
     * amount(1, 2, -1) below.
     */
    static Intent amount(int index, int patternId, int amount) {
        return new Intent().putExtra("extra_recharge_pattern_index", index)
                .putExtra("extra_recharge_pattern_id", patternId).putExtra("extra_recharge_amount", amount);
    }

    @Test
    public void rechargeCenterShowsTheAccountAndTypeOneMethodsAndHandsTheResultBack() throws Exception {
        // The 25 credited here shows below as "25.00 点券".
        newUser("rechcenter01", 25);
        Activity center = build(DPayActivityRechargeCenter.class, null);
        assertEquals("rechcenter01 余额：25.00 点券", text(center, "dpay_tv_username") + " " + text(center, "dpay_tv_balance"));
        LinearLayout row = methods(center);
        assertEquals("支付宝 银行卡", title(row.getChildAt(0)) + " " + title(row.getChildAt(1)));
        assertEquals(View.class, row.getChildAt(2).getClass()); // method 3 (type 2) left out: a blank
        // Tapping the first method opens the amount screen for a result; since no amount was
        // passed to the center, the amount extra is -1.
        row.getChildAt(0).performClick();
        Intent a = started(center, DPayActivityRechargeAmount.class, true);
        assertEquals(-1, a.getIntExtra("extra_recharge_amount", 0));
        // An OK result from the amount screen makes the center finish and pass the recharge id on
        // unchanged.
        shadowOf(center).receiveResult(a, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_id", "R1"));
        assertTrue(center.isFinishing());
        assertEquals("R1", shadowOf(center).getResultIntent().getStringExtra("extra_recharge_id"));
    }

    @Test
    public void rechargeCenterAsksForLoginAndClampsTheCallersAmount() throws Exception {
        // Built with no user logged in, the center asks to log in at once and turns the balance
        // into a login link.
        Activity out = build(DPayActivityRechargeCenter.class, null);
        assertEquals("充值需要先登录，现在登录吗？", message());
        assertEquals("点击登录", text(out, "dpay_tv_balance"));
        // While logged out, a method only toasts.
        methods(out).getChildAt(0).performClick();
        assertEquals("请先登录", toast());
        tap(AlertDialog.BUTTON_POSITIVE); // cancel closes the screen
        assertTrue(out.isFinishing());

        // Asks for 1500000 元, but the amount screen receives 999999, so the center clamps the
        // caller's amount.
        Activity center = build(DPayActivityRechargeCenter.class, new Intent().putExtra("extra_recharge_amount", 1500000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Here the negative button leads to login, while the positive button above closed the
        // screen.
        tap(AlertDialog.BUTTON_NEGATIVE);
        Intent toLogin = started(center, DPayActivityLogin.class, true);
        newUser("rechcenter02", 0);
        // A login result closes the pending login question, after which the methods work.
        shadowOf(center).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
        methods(center).getChildAt(0).performClick();
        assertEquals(999999, started(center, DPayActivityRechargeAmount.class, true).getIntExtra("extra_recharge_amount", 0));
    }

    /** Confirms on the amount screen; returns the payment page it opens. */
    static Intent confirm(Activity a) throws Exception {
        view(a, "dpay_confirm_charge").performClick();
        // Confirm is enabled again once the request has ended, and the payment page can then be
        // read from the started queue.
        waitFor(() -> view(a, "dpay_confirm_charge").isEnabled());
        return started(a, DPayActivityRecharge.class, true);
    }

    @Test
    public void rechargeAmountTakesAPresetBoxCreatesTheRechargeAndOpensThePaymentPage() throws Exception {
        newUser("rechamount01", 0);
        Activity center = build(DPayActivityRechargeCenter.class, null);
        methods(center).getChildAt(0).performClick();
        DPayActivityRechargeAmount a = build(DPayActivityRechargeAmount.class, shadowOf(center).getNextStartedActivityForResult().intent);
        assertEquals("支付宝", text(a.titleView));
        ((CheckBox) view(a, "dpay_thirty")).setChecked(true);
        // The thirty box gives 30 元; at 1 点券 = 0.1 元 that is 30 / 0.1 = 300.00 点券.
        assertEquals("可获得 300.00 点券（1 点券 = 0.1 元）", text(a, "dpay_total_amount"));
        Intent page = confirm(a);
        String number = page.getStringExtra("extra_recharge_id");
        // The payment URL carries the new recharge number as its last query value.
        assertTrue(page.getStringExtra("extra_recharge_url").endsWith("recharge_number=" + number));
        // Marking the recharge paid on the StandInServer credits the account, so the fetched
        // balance goes from 0 to 300.
        StandInServer.markRechargePaid(number);
        assertEquals(300f, DPayManagerApiTest.balance(), 0.001); // a recharge of 30 was made
        // The page's paid result (1) closes the amount screen and is handed on to its caller.
        shadowOf(a).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_result", 1));
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("extra_recharge_result", 0));
    }

    @Test
    public void rechargeAmountTakesATypedOrGivenAmountAndWantsAChoice() throws Exception {
        newUser("rechamount02", 0);
        // Building a center fills in the methods that the amount screen looks up by index and id.
        methods(build(DPayActivityRechargeCenter.class, null)); // loads the methods
        Activity a = build(DPayActivityRechargeAmount.class, amount(1, 2, -1));
        // With no box checked and nothing typed, confirm only toasts and creates no recharge.
        view(a, "dpay_confirm_charge").performClick();
        assertEquals("请选择或输入充值金额", toast());
        ((EditText) view(a, "dpay_et_other_amount")).setText("4.5"); // not whole 元: asked again, no order
        view(a, "dpay_confirm_charge").performClick();
        // Confirm is still enabled, so no recharge request was started for 4.5.
        assertTrue(view(a, "dpay_confirm_charge").isEnabled());
        CheckBox ten = view(a, "dpay_ten");
        ten.setChecked(true);
        ((EditText) view(a, "dpay_et_other_amount")).setText("45");
        // The typed 45 unchecks the ten box and replaces it, giving 45 × 10 = 450.00 点券.
        assertFalse(ten.isChecked());
        assertEquals("可获得 450.00 点券（1 点券 = 0.1 元）", text(a, "dpay_total_amount"));
        // Paid at once, so the balance rises from 0 to 450.
        StandInServer.markRechargePaid(confirm(a).getStringExtra("extra_recharge_id"));
        assertEquals(450f, DPayManagerApiTest.balance(), 0.001);

        Activity given = build(DPayActivityRechargeAmount.class, amount(0, 1, 12)); // the caller's amount
        // With an amount from the caller, the choice area is hidden and the tip states the amount:
        // 12 元 × 10 = 120.00 点券.
        assertEquals(View.GONE, view(given, "dpay_recharge_amount_choose_content").getVisibility());
        assertEquals("充值 12 元，可获得 120.00 点券", text(given, "dpay_total_amount_tips"));
        Intent page = confirm(given);
        StandInServer.markRechargePaid(page.getStringExtra("extra_recharge_id"));
        // 450 + 120 = 570 on the server.
        assertEquals(570f, DPayManagerApiTest.balance(), 0.001);
        // Read before the paid result arrives, so the check below sees only what receiving the
        // result adds to the cached balance.
        float cached = DPayManager.getUserBalance();
        shadowOf(given).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("extra_recharge_result", 1));
        assertEquals(cached + 120, DPayManager.getUserBalance(), 0.001); // 12 元 in 点券
    }

    /**
     * Logs in a fresh user with no money and loads the methods. Then confirms a given 10 元 on the
     * first method and builds the payment page from the intent that confirm returned.
     */
    static DPayActivityRecharge paymentPage(String user) throws Exception {
        newUser(user, 0);
        methods(build(DPayActivityRechargeCenter.class, null));
        return build(DPayActivityRecharge.class, confirm(build(DPayActivityRechargeAmount.class, amount(0, 1, 10))));
    }

    /**
     * The WebView is reached as the first child of dpay_recharge_content.
     */
    static WebView web(Activity page) {
        return (WebView) ((LinearLayout) view(page, "dpay_recharge_content")).getChildAt(0);
    }

    static void reachFinishPage(Activity page) {
        // Calls the page's WebViewClient directly with the finish URL, as if the pay page had
        // navigated there; this starts the status queries.
        shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), "http://pay.example/phone/index.php/Recharge/finish", null);
    }

    @Test
    public void paymentPageLoadsThePayUrlAndHandsBackThePaidResultAtTheFinishUrl() throws Exception {
        DPayActivityRecharge page = paymentPage("rechpage01");
        Intent in = page.getIntent();
        // The page loads exactly the URL it was given.
        assertEquals(in.getStringExtra("extra_recharge_url"), shadowOf(web(page)).getLastLoadedUrl());
        StandInServer.markRechargePaid(in.getStringExtra("extra_recharge_id"));
        reachFinishPage(page);
        // The status query ends asynchronously, hence the wait.
        waitFor(() -> page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(1, result.getIntExtra("extra_recharge_result", 0));
        assertEquals(in.getStringExtra("extra_recharge_id"), result.getStringExtra("extra_recharge_id"));
        // Besides the page's own recharge id, the result carries the server's record id and an
        // extra text.
        assertTrue(result.getStringExtra("extra_urecharge_id").startsWith("this test recharge id"));
        assertEquals("this is extra.", result.getStringExtra("extra_recharge_extra"));
    }

    @Test
    public void paymentPagePollsThreeTimesThreeSecondsApartIgnoresBackAndShowsAnSms() throws Exception {
        DPayActivityRecharge page = paymentPage("rechpage02");
        // Sends an SMS broadcast with a single PDU from smsPdu. The page shows the body as a
        // dialog message and the sender as the title, without the leading 86.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("8613800138000", "验证码 1234")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Runs the broadcast delivery queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码 1234", message());
        assertEquals("13800138000", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // Before the finish URL is reached, back closes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing()); // not paying yet: back works

        // Builds a second page from the same intent and reads its private handler field by
        // reflection, so the test can see when the next query is scheduled.
        DPayActivityRecharge paying = build(DPayActivityRecharge.class, page.getIntent());
        Field field = DPayActivityRecharge.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler poll = (Handler) field.get(paying); // schedules the next status query
        reachFinishPage(paying);
        waitFor(() -> poll.hasMessages(11)); // first query: unpaid
        // While the page polls, back is ignored.
        paying.onBackPressed();
        assertFalse(paying.isFinishing());
        // After 2.9 s the next query is still pending and 0.1 s more releases it, which pins the
        // delay between queries at 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(poll.hasMessages(11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> poll.hasMessages(11)); // second query: unpaid
        // Another 3 s runs the third query; it is still unpaid, so the page finishes with result 0
        // after three queries in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> paying.isFinishing()); // third query: unpaid, the page gives up
        assertEquals(0, shadowOf(paying).getResultIntent().getIntExtra("extra_recharge_result", -1));
    }

    /** A GSM SMS-DELIVER PDU from an international number with a UCS-2 body. */
    static byte[] smsPdu(String from, String body) {
        // Writes the PDU in order: header, sender address, protocol and coding bytes, a zeroed
        // time stamp, then the length-prefixed body.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The address length counts digits, not bytes, and 0x91 marks the number as international.
        pdu.write(new byte[] {0, 4, (byte) from.length(), (byte) 0x91}, 0, 4); // no centre, SMS-DELIVER, from
        // Semi-octet coding stores two digits per byte, so an odd count is padded with F: "123"
        // becomes "123F".
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first, so "123F" yields the bytes 0x21 and 0xF3.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(new byte[] {0, 8, 0, 0, 0, 0, 0, 0, 0}, 0, 9); // protocol, UCS-2, time stamp
        // UCS-2 is written as big-endian UTF-16, two bytes for each character used here.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user data length counts bytes, and write(int) keeps only the low byte, so
        // the body must stay under 256 bytes.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
