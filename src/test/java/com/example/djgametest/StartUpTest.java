/*
 * Robolectric tests of start-up: MainActivity loads and stores the app detail and shows its
 * buttons only after five seconds. The session renews a rejected token and repeats the call, and a
 * missing network or an unreachable server gives NET_ERROR to the listener. Each test starts with
 * TestSupport.reset and hands back its result through the shared one-cell array.
 */
package com.example.djgametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayAppDetail;
import com.norvania.dpaysdk.entity.DPayGoodsCategory;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.listener.DPayGetGoodsCategoryListListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The start-up load against the stand-in, and the session and network paths it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * One cell, so the anonymous listeners can write the code back; JUnit makes a new instance for
     * each test, so no result carries over.
     */
    private final DPayResultCode[] result = new DPayResultCode[1];

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startLoadsAppDetailAndShowsButtonsAfterFiveSeconds() throws Exception {
        MainActivity main = TestSupport.startMain();
        DPaySession config = DPaySession.getInstance();
        assertEquals("DJ Game Test", config.getAppDetail().getAppName());
        assertNotNull(main.getSharedPreferences("payment", Context.MODE_PRIVATE).getString("app_info", null));
        // the first call went through an unknown token and the stand-in's own public key
        assertFalse(config.getTokenId().equals("00000000000000000000000000000000"));
        assertFalse(config.getPublicKey().startsWith("D2FFD013"));
        // Just after start the login button is hidden and the spinner shows.
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar1).getVisibility());

        // Moves the main looper five seconds ahead; after that, all five buttons show and the
        // spinner is gone.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        for (int id : new int[] {R.id.login, R.id.shopping, R.id.recharge, R.id.account_manager, R.id.back}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());

        // A currency proportion of 2.5 marks this detail, so reading 2.5 back after the reset
        // shows that it came from storage.
        config.setAppDetail(new DPayAppDetail(1001, "DJ Game Test", "1.0", "", "", "", 1, "点券", "个", 2.5f));
        TestSupport.reset(); // the next session reads the stored detail back
        // Points the SDK at main's context again before getInstance builds the next session.
        DPayManager.appContext = main;
        assertEquals(2.5f, DPaySession.getInstance().getAppDetail().getCurrencyProportion(), 0);
    }

    @Test
    public void unknownTokenIsRenewedAndTheCallRepeated() throws Exception {
        TestSupport.startMain();
        // A token the server does not know: the call must still succeed with 4 categories and
        // leave a different token behind.
        DPaySession.getInstance().setTokenId("ffffffffffffffffffffffffffffffff");
        final ArrayList<DPayGoodsCategory> categories = new ArrayList<DPayGoodsCategory>();
        DPayManager.getGoodsCategoryList(1, 0, new DPayGetGoodsCategoryListListener() {
            @Override
            public void onGetGoodsCategoryList(DPayResultCode code, ArrayList<DPayGoodsCategory> list) {
                result[0] = code;
                categories.addAll(list);
            }
        });
        // The result arrives on a later main-looper pass, so the test polls for it.
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals(DPayResultCode.SUCCESS, result[0]);
        assertEquals(4, categories.size());
        assertFalse(DPaySession.getInstance().getTokenId().startsWith("ffff"));
    }

    @Test
    public void noNetworkGivesNetErrorToTheListener() throws Exception {
        TestSupport.startMain();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppInfoUtils.isNetworkAvailable returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DPayManager.getAccountDetail(new DPayGetAccountDetailListener() {
            @Override
            public void onGetUserBalance(DPayResultCode code, float balance, float recharge, float consume) {
                result[0] = code;
            }
        });
        // Checked without waiting, so NET_ERROR reaches the listener during the call itself.
        assertEquals(DPayResultCode.NET_ERROR, result[0]);
    }

    @Test
    public void unreachableServerGivesNetError() throws Exception {
        TestSupport.startMain();
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the connection fail; the finally block puts the old value back so later
        // tests can reach the server.
        System.setProperty("http.proxyPort", "1");
        try {
            DPayManager.getAccountDetail(new DPayGetAccountDetailListener() {
                @Override
                public void onGetUserBalance(DPayResultCode code, float balance, float recharge, float consume) {
                    result[0] = code;
                }
            });
            TestSupport.waitFor(() -> result[0] != null);
            assertEquals(DPayResultCode.NET_ERROR, result[0]);
            // A failed call leaves the app detail loaded at start in place.
            assertTrue(DPaySession.getInstance().hasAppDetail());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
