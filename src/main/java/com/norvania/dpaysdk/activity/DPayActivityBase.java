/*
 * Base class for the SDK's full-screen activities. onCreate registers the screen in ActivityStack
 * and makes it DPayManager's current context, and it closes the screen at once when the session
 * has no app details. Otherwise onCreate calls initData, initContentView, initViews and
 * onAfterInit in that order, with subclasses supplying the layout, title and views. Network work
 * goes through ActivityTask, which calls runInBackground on the screen, passes the response
 * through handleCommonError and then onTaskResult, and shows the loading overlay around the
 * request. onDestroy cancels the tasks registered with addTask and removes the overlay.
 */
package com.norvania.dpaysdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.dpaysdk.ActivityStack;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.response.BaseResponse;
import com.norvania.dpaysdk.response.RawResponse;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.LogoutTask;
import com.norvania.dpaysdk.task.PlatformDetailTask;
import com.norvania.dpaysdk.ui.LoadingWindow;
import com.norvania.dpaysdk.ui.SpinnerCheckBox;
import com.norvania.dpaysdk.ui.AppInfoUtils;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class DPayActivityBase extends Activity {

    /**
     * Intent action that goToLogin puts on the login screen it starts.
     */
    private static final String ACTION_THIRD_PARTY = "com.norvania.dpaysdk.LoginActivity.third_party";

    /**
     * Dialog id that the about menu button passes to showDialog and that onCreateDialog handles.
     */
    private static final int DIALOG_ABOUT = 999;

    private TextView aboutText;

    private TextView toastText;

    /**
     * One Toast built in initToast; each showToast or showResToast call only changes its text and
     * duration before showing it.
     */
    private Toast toast;

    /**
     * Static, so every SDK screen shares one session; it is filled from DPaySession.getInstance()
     * on the first onCreate.
     */
    protected static DPaySession session;

    /**
     * Task a subclass keeps for its requests; the bind-mail screens create it on the first submit
     * and reuse it afterwards.
     */
    protected ActivityTask currentTask;

    protected TextView titleView;

    protected ImageView closeView;

    protected Button homeButton;

    protected Button goodsButton;

    protected Button rechargeButton;

    protected Button feedbackButton;

    protected Button aboutButton;

    protected ViewGroup aboutView;

    protected SpinnerCheckBox navigationMenu;

    protected LoadingWindow loadingWindow;

    /**
     * Tasks registered with addTask, guarded by synchronizing on the list itself, and cancelled in
     * onDestroy.
     */
    private ArrayList<AsyncTask> tasks = new ArrayList<AsyncTask>();

    /**
     * Request task that runs the owning screen's runInBackground and delivers the response to its
     * onTaskResult. It holds the screen through a WeakReference, so a running task does not keep a
     * closed screen in memory, and each step does nothing once the screen is gone.
     */
    protected static class ActivityTask extends AsyncTask {

        /**
         * When true, onPreExecute shows the loading overlay and onResult hides it; the
         * one-argument constructor sets it to true.
         */
        private boolean showProgress;
        /**
         * Set by onFinish; after that doInBackground returns null and onResult skips the screen.
         */
        private boolean cancelled;
        private WeakReference<DPayActivityBase> activityRef;

        public ActivityTask(DPayActivityBase activity) {
            this.activityRef = new WeakReference<DPayActivityBase>(activity);
            this.showProgress = true;
        }

        public ActivityTask(DPayActivityBase activity, boolean isShowProgress) {
            this.activityRef = new WeakReference<DPayActivityBase>(activity);
            this.showProgress = isShowProgress;
        }

        /**
         * Starts the request, tagged with the screen's simple class name. When offline it does not
         * call execute: it calls onResult directly on the calling thread with a NET_ERROR
         * response, so handleCommonError shows the network toast and onTaskResult gets
         * isErrorDealed true. onPreExecute is not called on this path, so no overlay is shown.
         */
        public void checkAndRequest() {
            DPayActivityBase activity = activityRef.get();
            if (activity != null) {
                String taskId = activity.getClass().getSimpleName();
                if (AppInfoUtils.isNetworkAvailable(activity)) {
                    execute(taskId, false);
                } else {
                    RawResponse netResponse = new RawResponse(ResultCode.NET_ERROR, "");
                    BaseResponse response = new BaseResponse(netResponse);
                    onResult(response, taskId);
                }
            }
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                DPayActivityBase activity = activityRef.get();
                if (activity != null) {
                    activity.showLoading();
                }
            }
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {
            Object result = null;
            if (!cancelled) {
                DPayActivityBase activity = activityRef.get();
                if (activity != null) {
                    // params is the varargs array, passed on as a single Object.
                    result = activity.runInBackground(params);
                }
            }
            return result;
        }

        @Override
        public void onResult(Object result, String taskid) {
            if (!cancelled) {
                DPayActivityBase activity = activityRef.get();
                if (activity != null) {
                    // The cast means runInBackground overrides should return a BaseResponse.
                    // handleCommonError runs first, and its answer tells onTaskResult whether the
                    // common toast was already shown.
                    BaseResponse response = (BaseResponse)result;
                    boolean isErrorDealed = activity.handleCommonError(response);
                    activity.onTaskResult(result, taskid, isErrorDealed);
                    if (showProgress) {
                        activity.hideLoading();
                    }
                }
            }
            super.onResult(result, taskid);
        }

        @Override
        public void onFinish() {
            cancelled = true;
            super.onFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the app-detail check, so a screen that finishes at once still stays in
        // ActivityStack until onDestroy removes it.
        ActivityStack.getInstance().addActivity(this);
        DPayManager.appContext = this;
        if (session == null) {
            session = DPaySession.getInstance();
        }
        initOrientation();
        // The toast has to exist before the app-detail check below, because that check shows one.
        initToast();

        // 判断是否加载过初始化信息
        if (!session.hasAppDetail()) {
            // Without app details the screen shows a toast and finishes before any window feature
            // or layout is set. The toast names a network error when offline and a failed init
            // otherwise.
            if (!AppInfoUtils.isNetworkAvailable(this)) {
                showResToast("dpay_net_error");
            } else {
                showResToast("dpay_data_init_failed");
            }
            finish();
            return;
        }

        // requestWindowFeature has to run before setContentView in initContentView, because
        // Android throws if a feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(ResourceUtil.getAnimId("dpay_slide_in_right"),
                ResourceUtil.getAnimId("dpay_slide_out_left"));
        initData(savedInstanceState);
        // A screen that finished in initData builds no views and starts no task.
        if (isFinishing()) {
            return;
        }

        // Order matters here: initContentView sets the layout and header views, initViews then
        // looks up subclass views in that layout, and onAfterInit runs last.
        initContentView();

        initViews();

        onAfterInit();
    }

    /**
     * Applies DPayManager's orientation only when the screen has none requested, so an orientation
     * fixed in the manifest, such as landscape, is kept.
     */
    private void initOrientation() {
        int currentOrientation = this.getRequestedOrientation();
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (currentOrientation != DPayManager.getRequestedOrientation()) {
                this.setRequestedOrientation(DPayManager.getRequestedOrientation());
            }
        }
    }

    /**
     * Looks the message up by string resource name; a null or empty name shows nothing, as does
     * empty text in showToast.
     */
    public void showResToast(String resName) {
        showResToast(resName, Toast.LENGTH_SHORT);
    }
    public void showResToast(String resName, int duration) {
        if (!TextUtils.isEmpty(resName)) {
            toastText.setText(ResourceUtil.getString(resName));
            toast.setDuration(duration);
            toast.show();
        }
    }
    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }
    public void showToast(String text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            toastText.setText(text);
            toast.setDuration(duration);
            toast.show();
        }
    }

    @Override
    public void finish() {
        // The reverse slide is set right after super.finish(), which is where
        // overridePendingTransition has to be called.
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Builds a dialog titled from a string resource name, showing contentView, with a single close
     * button that dismisses it.
     */
    protected AlertDialog createDialog(String titleResName, View contentView) {
        return new AlertDialog.Builder(this)
                .setTitle(ResourceUtil.getString(titleResName))
                .setPositiveButton(ResourceUtil.getString("dpay_close"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).setView(contentView).create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = createDialog("dpay_about_us", createAboutView());
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    protected ViewGroup createAboutView() {
        aboutView = (ViewGroup) getLayoutInflater().inflate(
                ResourceUtil.getLayoutId("dpay_dialog_about_us"), null);
        aboutText = (TextView) aboutView.findViewById(ResourceUtil.getViewId("dpay_sdk_about"));
        if (!DPayManager.isPlatformDetailLoaded()) {
            loadPlatformDetail();
        } else {
            aboutText.setText(new StringBuilder(String.valueOf(DPayManager.getPlatformDetail()
                    .getVersion())).append("\n")
                    .append(DPayManager.getPlatformDetail().getCopyRight()).toString());
        }

        ((TextView) aboutView.findViewById(ResourceUtil.getViewId("dpay_app_about"))).setText(new StringBuilder(
                String.valueOf(DPayManager.getAppDetail()
                        .getVersionName()))
                .append("\n")
                .append(DPayManager.getAppDetail()
                        .getAppCopyRight()).toString());
        ((TextView) aboutView.findViewById(ResourceUtil.getViewId("dpay_app_name"))).setText(DPayManager
                .getAppDetail().getAppName());
        return aboutView;
    }

    protected void loadPlatformDetail() {
        new PlatformDetailTask(this).executeUnnamed();
    }

    public void setAboutInfo(String version, String copyRight) {
        if (TextUtils.isEmpty(version)) {
            ((ViewGroup)aboutView.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
        } else {
            aboutText.setText(new StringBuilder(version).append("\n").append(copyRight).toString());
        }
    }

    protected void initContentView() {
        setContentView(getLayoutRes());
        titleView = (TextView) findViewById(ResourceUtil.getViewId("dpay_main_title"));
        titleView.setText(getTitleText());
        closeView = (ImageView) findViewById(ResourceUtil.getViewId("dpay_closed"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityStack holds every open SDK screen, since they are added in onCreate and
                // removed in onDestroy. exitSdk hides the loading window again after the listeners
                // run.
                showLoading();
                ActivityStack.getInstance().finishAll();
                exitSdk();
            }
        });

    }

    /**
     * Calls onSDKExit on each non-null listener in DPayManager.listeners, walking from the end of
     * the list to the start.
     */
    protected void exitSdk() {
        for (int i = DPayManager.listeners.size() - 1; i >= 0 ; i--) {
            DPayOnSDKListener listener = DPayManager.listeners.get(i);
            if (listener != null) {
                listener.onSDKExit();
            }
        }
        hideLoading();
    }

    /**
     * Built on the application context with the SDK's own toast layout; toastText is the view that
     * the show methods write into.
     */
    private void initToast() {
        toast = new Toast(this.getApplicationContext());
        View toastView = View.inflate(this.getApplicationContext(),
                ResourceUtil.getLayoutId("dpay_toast"), null);
        toastText = (TextView) toastView.findViewById(ResourceUtil.getViewId("dpay_tv_toastview"));
        toast.setView(toastView);
    }

    /**
     * Shows the overlay before starting LogoutTask; this method never hides it.
     */
    protected void logout() {
        showLoading();
        new LogoutTask(this).executeUnnamed();
    }

    /**
     * Opens the login screen unless this screen already is one, so an invalid login reported on
     * the login screen does not open a second one.
     */
    protected void goToLogin() {
        if (!(this instanceof DPayActivityLogin)) {
            Intent intent = new Intent(this, DPayActivityLogin.class);
            intent.setAction(ACTION_THIRD_PARTY);
            this.startActivity(intent);
        }
    }

    /**
     * Hook that runs before any view exists; a subclass may read the bundle here, or call finish
     * to stop the rest of onCreate.
     */
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Hook that runs after initViews, as the last step of onCreate.
     */
    protected void onAfterInit() {
    }

    /**
     * Returns true only for NET_ERROR. INVALIDATE_LOGIN clears the user and opens the login screen
     * but returns false, so onTaskResult still receives that response as unhandled; every other
     * code is left to onTaskResult.
     */
    private boolean handleCommonError(BaseResponse response) {
        boolean dealed = false;
        if (response.getResult() == ResultCode.NET_ERROR) {
            showResToast("dpay_net_error");
            dealed = true;
        } else if (response.getResult() == ResultCode.INVALIDATE_LOGIN) {
            showResToast("dpay_invalidate_login");
            DPayManager.resetUser();
            goToLogin();
        }
        return dealed;
    }

    @Override
    protected void onResume() {
        // The resumed screen is the SDK's context again, e.g. after the screen above it closed.
        DPayManager.appContext = this;
        setupNavigation(DPayManager.getNavigationActived());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the navigation state when the screen handles a configuration change itself.
        setupNavigation(DPayManager.getNavigationActived());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up the navigation view again on each call and shows or hides it according to
     * DPayManager's flag. It runs from onResume and onConfigurationChanged, after the layout is
     * set.
     */
    protected void setupNavigation(boolean isActived) {
        navigationMenu = (SpinnerCheckBox) findViewById(ResourceUtil.getViewId("dpay_navigation"));
        if (isActived) {
            showNavigation();
        } else {
            hideNavigation();
        }
    }

    /**
     * Gives the menu its drop-down layout; bindMenuButtons runs when the menu creates that view.
     * The enter animation plays only while the shared session's first-load flag is set, so only
     * the first screen to show the menu animates it.
     */
    protected void showNavigation() {
        navigationMenu.setResIdAndViewCreatedListener(ResourceUtil.getLayoutId("dpay_top_menu"),
                new SpinnerCheckBox.OnViewCreatedListener() {

                    @Override
                    public void onViewCreated(View dropDownItems) {
                        bindMenuButtons(dropDownItems);
                    }
                });

        //初始化显示动画
        if (session.isFirstLoad()) {
            navigationMenu
                    .startAnimation(AnimationUtils.loadAnimation(this,
                            ResourceUtil.getAnimId("dpay_navigation_menu_enter")));
            session.setFirstLoad(false);
        }
        navigationMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the menu's background and turns off clicks, but does not change its visibility.
     */
    protected void hideNavigation() {
        navigationMenu.setBackgroundDrawable(ResourceUtil.getDrawable("dpay_navigation"));
        navigationMenu.setClickable(false);
    }

    /**
     * Each button collapses the menu before it acts. The home button opens the user center for a
     * logged-in user and the login screen otherwise, and the about button shows the about dialog.
     */
    private void bindMenuButtons(View dropDownItems) {
        homeButton = (Button) dropDownItems.findViewById(ResourceUtil.getViewId("dpay_btn_personal_home_page"));
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigationMenu.collapse();
                if (DPayManager.isUserLoggedIn()) {
                    startActivity(new Intent(DPayActivityBase.this,
                            DPayActivityUserCenter.class));
                } else {
                    goToLogin();
                }
            }
        });
        goodsButton = (Button) dropDownItems.findViewById(ResourceUtil.getViewId("dpay_btn_goods_store"));
        goodsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigationMenu.collapse();
                startActivity(new Intent(DPayActivityBase.this, DPayActivityShoppingMall.class));
            }
        });
        rechargeButton = (Button) dropDownItems.findViewById(ResourceUtil.getViewId("dpay_btn_recharge_center"));
        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigationMenu.collapse();
                startActivity(new Intent(DPayActivityBase.this,
                        DPayActivityRechargeCenter.class));
            }
        });
        feedbackButton = (Button) dropDownItems.findViewById(ResourceUtil.getViewId("dpay_btn_user_feedback"));
        feedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigationMenu.collapse();
                startActivity(new Intent(DPayActivityBase.this, DPayActivityFeedBack.class));
            }
        });
        aboutButton = (Button) dropDownItems.findViewById(ResourceUtil.getViewId("dpay_btn_about_us"));
        aboutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigationMenu.collapse();
                showDialog(DIALOG_ABOUT);
            }
        });

        // Runs after all five button fields are set, so a subclass's getDisabledButton can return
        // one of them; that button turns red and stops taking clicks.
        Button cannotClickBtn = getDisabledButton();
        if (cannotClickBtn != null) {
            cannotClickBtn.setTextColor(ResourceUtil.getColor("dpay_red"));
            cannotClickBtn.setClickable(false);
        }
    }

    /**
     * Hook for the menu button to disable; null leaves every button active.
     */
    protected Button getDisabledButton() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Cancels every task from addTask under the list lock and drops them. It then removes the
        // overlay window, which was added to the WindowManager directly and so is not removed
        // together with the activity.
        ActivityStack.getInstance().removeActivity(this);
        synchronized (tasks) {
            AsyncTask task = null;
            int numTasks = tasks.size();
            for (int i = 0 ; i < numTasks ; i++) {
                task = tasks.get(i);
                if (task != null) {
                    task.cancelAll();
                }
            }
            tasks.clear();
        }
        removeLoading();
        // Clears the global context only if no other screen has claimed it since. For example,
        // when screen B opened from A has set itself in onCreate, A being destroyed later leaves B
        // in place.
        if (DPayManager.appContext == this) {
            DPayManager.appContext = null;
        }
        super.onDestroy();
    }

    /**
     * 显示加载窗口
     */
    public void showLoading() {
        // Skipped while the screen is finishing. The first call adds the overlay as its own
        // window, not focusable and not touchable, so input still reaches the screen beneath;
        // later calls only make it visible again.
        if (!this.isFinishing()) {
            if (loadingWindow == null) {
                WindowManager windowManager = getWindowManager();
                WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                wmParams.format = PixelFormat.TRANSLUCENT;
                wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                loadingWindow = new LoadingWindow(this);
                windowManager.addView(loadingWindow.getView(), wmParams);
            } else {
                loadingWindow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏加载窗口
     */
    public void hideLoading() {
        // Only hides the overlay; the window stays attached for the next showLoading.
        if (loadingWindow != null) {
            loadingWindow.setVisibility(View.GONE);
        }
    }

    /**
     * 移除加载窗口
     */
    public void removeLoading() {
        // Detaches the overlay window and clears the field, so a later showLoading builds a new
        // one.
        if (loadingWindow != null) {
            getWindowManager().removeView(loadingWindow.getView());
            loadingWindow = null;
        }
    }

    protected void addTask(AsyncTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Work done for ActivityTask.doInBackground; the default returns null.
     */
    protected Object runInBackground(Object params) {
        return null;
    }

    /**
     * Receives every ActivityTask result after handleCommonError; isErrorDealed is true when the
     * common toast was already shown. It runs before the overlay is hidden.
     */
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {

    }

    /**
     * Text shown in the dpay_main_title header view.
     */
    protected abstract String getTitleText();

    /**
     * Layout resource id that initContentView passes to setContentView.
     */
    protected abstract int getLayoutRes();

    /**
     * Binds subclass views; it is called after the layout is set and before onAfterInit.
     */
    protected abstract void initViews();
}
