package com.example.djgametest;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.norvania.dpaysdk.ActivityStack;
import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.activity.DPayActivityBase;
import com.norvania.dpaysdk.activity.DPayActivityLogin;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AppMsgTask;
import com.norvania.dpaysdk.task.CurrencyTask;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Shared by the tests: a fresh SDK state against the stand-in server, waiting for background
 * calls, finding views by their SDK names, and a login through the login screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and clears the SDK's and the game bridge's static state. */
    public static void reset() throws Exception {
        StandInServer.start();
        setStatic(DPaySession.class, "instance", null);
        setStatic(DPayManager.class, "cachedContext", null);
        setStatic(DPayManager.class, "rechargeGenerator", null);
        setStatic(DPayManager.class, "requestedOrientation", -1);
        setStatic(DPayManager.class, "navigationActived", true);
        setStatic(DPayActivityBase.class, "session", null);
        setStatic(GoodsCache.class, "instance", null);
        setStatic(ActivityStack.class, "instance", null);
        setStatic(CurrencyTask.class, "instanceRef", null);
        setStatic(AppMsgTask.class, "instanceRef", null);
        DPayManager.appContext = null;
        DPayManager.listeners.clear();
        common.activity = null;
        common.isFinish = false;
        common.isPurchaseSuccess = false;
        common.boughtCheck = false;
        common.ResetBoughtQty();
        Arrays.fill(common.buyCount, 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the background calls started so far end and their results arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** A view looked up by its SDK resource name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(ResourceUtil.getViewId(name));
    }

    /** Starts the SDK as MainActivity does and waits until the app detail has loaded. */
    public static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> DPaySession.getInstance().hasAppDetail());
        return main;
    }

    /** Logs in through the login screen and waits for the session's user. */
    public static void login(String name, String password) throws Exception {
        DPayActivityLogin login = Robolectric.buildActivity(DPayActivityLogin.class).setup().get();
        ((EditText) view(login, "dpay_et_user")).setText(name);
        ((EditText) view(login, "dpay_et_password")).setText(password);
        view(login, "dpay_btn_login").performClick();
        waitFor(() -> DPayManager.isUserLoggedIn());
    }
}
