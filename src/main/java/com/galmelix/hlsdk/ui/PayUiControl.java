/*
 * Runs a non-cancelable payment dialog that lets the player pick one of two payment layouts, asks
 * the server for an order, and then loads the returned payment URL in an embedded WebView.
 * onCreate builds the views through InitView and InitWeb. A layout click checks that the target
 * app can be resolved, sets mPayType and calls GetPayOrder, whose success callback switches to the
 * end layout and calls LoadPayUrl. The WebView client hands weixin and platformapi/startapp URLs
 * to external activities and then closes the dialog after a delay. The server can insert an
 * IndependentRealDialog step before the URL loads or before the order is retried.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.EventCall;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.RealCall;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayUiControl extends Dialog implements View.OnClickListener {
    /**
     * Owning activity, used for resource lookups, toasts and launching the intents parsed from
     * payment URLs.
     */
    private Activity mAc;
    /**
     * Its visibility doubles as the stage marker: GONE means an order was created and the WebView
     * stage is active.
     */
    private LinearLayout mSelectLayout;
    private LinearLayout mEndPayLayout;


    /**
     * Receives OnPayClose with the current params from the close button and from the delayed
     * auto-close.
     */
    private EventCall mMiddleCall;
    /**
     * Mutated in place: onClick sets mPayType and a successful order sets mSdkOrderId.
     */
    private PayParams mPayParams;
    private GameRoleInfo mRoleInfo;

    private TextView mMoney;

    private WebView mCenterWeb;
    /**
     * Loading overlay, visible from InitView until the first page reports finished.
     */
    private LinearLayout mLoadLayout;

    /**
     * Only stores the arguments; views do not exist until onCreate runs on the first show().
     */
    public PayUiControl(Activity acc, int theme, PayParams params, GameRoleInfo roleInfo, EventCall call) {
        super(acc, theme);
        mAc = acc;
        mMiddleCall = call;
        mRoleInfo = roleInfo;
        mPayParams = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_pay_layout"));

        InitView();

        // With cancel disabled, back or outside taps cannot dismiss the dialog behind
        // mMiddleCall's back, so closing goes through paths that report OnPayClose.
        setCancelable(false);
    }

    /**
     * Resets the dialog to the selection stage on every call and re-applies the WebView settings
     * and client, which is what ShowWindow's refresh relies on.
     */
    private void InitView() {
        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_close")).setOnClickListener(this);

        mSelectLayout = (LinearLayout) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_select_layout"));
        mEndPayLayout = (LinearLayout) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_end_layout"));
        mLoadLayout = (LinearLayout) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_load_layout"));

        mSelectLayout.setVisibility(View.VISIBLE);
        mEndPayLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);

        mMoney = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_money"));
        // The amount is concatenated to a string first, so a value whose string form is "6" shows
        // as ￥6.
        mMoney.setText(String.format("￥%s", mPayParams.mPayMoney + ""));

        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_weixin_layout")).setOnClickListener(this);
        findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_ali_layout")).setOnClickListener(this);

        mCenterWeb = (WebView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_load_web"));
        InitWeb();
    }

    private void InitWeb() {
        WebSettings settings = mCenterWeb.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Lays the page out at its declared viewport width and zooms out to fit the dialog.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        // Renders page text at 70% of its normal size.
        settings.setTextZoom(70);
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);
        // Every load goes to the network, so a reused dialog never shows a stale payment page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        mCenterWeb.setFocusable(true);
        mCenterWeb.setFocusableInTouchMode(true);
        mCenterWeb.requestFocus(View.FOCUS_DOWN);
        mCenterWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mCenterWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs starting with weixin cannot be opened by the WebView, so they are turned
                // into an intent and sent to another app.
                if (url.startsWith("weixin")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector and dropping the URI-grant flags means
                        // the URL cannot name an explicit target or pass URI permissions; the
                        // system resolves it like a browsable link.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        mAc.startActivity(intent);

                        // Once the external app has the payment, the dialog closes itself after a
                        // delay.
                        DealyCloseWindow();
                    } catch (Exception e) {
                        // If parsing or launching fails, the URL is handed back to the WebView and
                        // the error is logged.
                        view.loadUrl(url);
                        M9Log.e("shouldurl wx error " + e.getMessage(), e);
                    }
                    // Returning true stops the WebView from navigating on its own, since both the
                    // try and the catch paths have already handled the URL.
                    return true;
                } else if (url.toLowerCase().contains("platformapi/startapp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        mAc.startActivity(intent);

                        DealyCloseWindow();
                    } catch (Exception e) {
                        view.loadUrl(url);
                        M9Log.e("shouldurl ali error " + e.getMessage(), e);
                    }
                    return true;
                } else {
                    // Ordinary http(s) navigation stays inside the WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the overlay after any page finishes, including redirect targets.
                mLoadLayout.setVisibility(View.GONE);
            }
        });
    }

    public void ShowWindow(boolean refresh, PayParams params, GameRoleInfo role) {
        // An open dialog is left untouched and its params are not replaced, so an order already in
        // progress keeps its state.
        if (isShowing()) {
            return;
        }

        mPayParams = params;
        mRoleInfo = role;

        // Before the first show the views do not exist yet; onCreate builds them with these params.
        if (refresh && mSelectLayout != null) {
            // Rebuilding puts a reused dialog back on the selection stage with the new amount.
            InitView();
        }

        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.GetId(mAc.getBaseContext(), "m9_pay_close")) {
            // The load is stopped only in the WebView stage; during selection nothing is loading.
            if (mSelectLayout.getVisibility() == View.GONE) {
                mCenterWeb.stopLoading();
            }
            mMiddleCall.OnPayClose(mPayParams);
            dismiss();

        } else if (id == ResUtil.GetId(mAc.getBaseContext(), "m9_pay_weixin_layout")) {
            // Checking before the request avoids creating a server order that no installed app
            // could pay.
            if (!Utils.CheckInstallApk(mAc, "com.tencent.mm")) {
                ShowMsg(ResUtil.GetString(mAc, "m9_wx_install_error"));
            } else {
                // Type 2 later selects the Referer-based loading in LoadPayUrl; type 1 loads the
                // URL plainly.
                mPayParams.mPayType = 2;
                GetPayOrder();
            }
        } else if (id == ResUtil.GetId(mAc.getBaseContext(), "m9_pay_ali_layout")) {
            if (!CheckAliPayInstalled(mAc)) {
                ShowMsg(ResUtil.GetString(mAc, "m9_alipay_install_error"));
            } else {
                mPayParams.mPayType = 1;
                GetPayOrder();
            }
        }
    }

    private void GetPayOrder() {
        // Sends the order request for the current account, params and role; every outcome is
        // reported through the callbacks below.
        RequestAction.Request_Pay(mAc, SdkComm.Current_AccoutId, mPayParams, mRoleInfo, new IRequesCall() {
            @Override
            public void OnNetWorkErrCallback() {
                ShowMsg(ResUtil.GetString(mAc, "m9_net_error"));
            }

            @Override
            public void OnUnKnowError(String msg) {
                ShowMsg(msg);
            }

            @Override
            public void OnApiSuccessCallback(int status, String msg, Map<String, Object> datas) {
                String m9OrderId = (String) datas.get("hl_bill_no");
                Object payArgs = datas.get("pay_args");

                int sm_status = (Integer) datas.get("sm_status");

                // The server may send pay_args as a JSON null, which arrives as JSONObject.NULL
                // rather than Java null.
                if (payArgs == null || payArgs == JSONObject.NULL) {
                    ShowMsg(ResUtil.GetString(mAc, "m9_pay_api_error"));
                } else {

                    mPayParams.mSdkOrderId = m9OrderId;

                    // The payment URL comes from the first element of paydata; optString yields an
                    // empty string when url is absent.
                    final String needLoadUrl = ((JSONObject) payArgs).optJSONArray("paydata")
                                                     .optJSONObject(0)
                                                     .optString("url");

                    // The stage switches before any branch, so a dialog hidden for the
                    // IndependentRealDialog step comes back already on the end layout.
                    mEndPayLayout.setVisibility(View.VISIBLE);
                    mSelectLayout.setVisibility(View.GONE);

                    // sm_status 1 means the order exists but an IndependentRealDialog step comes
                    // first; either outcome of that step re-shows this dialog and loads the URL.
                    if (sm_status == 1) {
                        ShowMsg(msg);
                        dismiss();
                        // Held true only while that dialog is open during payment; both callbacks
                        // reset it.
                        SdkComm.IsInPayCanCancleReal = true;
                        IndependentRealDialog realDialog = new IndependentRealDialog(mAc, ResUtil.GetStyleId(mAc, "M9Dialog"), new RealCall() {
                            @Override
                            public void OnRealSuccess() {
                                SdkComm.IsInPayCanCancleReal = false;
                                show();
                                LoadPayUrl(needLoadUrl);

                                // Only a successful step refreshes the base user info.
                                SdkComm.ToGetBaseUserInfo(mAc, SdkComm.Current_AccoutId, 0);
                            }

                            @Override
                            public void OnRealCancle() {
                                SdkComm.IsInPayCanCancleReal = false;
                                show();
                                LoadPayUrl(needLoadUrl);
                            }
                        });
                        SdkComm.Current_ShowReal = true;
                        realDialog.show();
                    } else {
                        LoadPayUrl(needLoadUrl);
                    }

                }
            }

            @Override
            public void OnApiFailueCallback(int status, String msg, Map<String, Object> datas) {
                ShowMsg(msg);

                // Failure status 1 means no order exists yet, so success reruns the whole request,
                // which may show the step again.
                if (status == 1) { //需要实名
                    dismiss();
                    IndependentRealDialog realDialog = new IndependentRealDialog(mAc, ResUtil.GetStyleId(mAc, "M9Dialog"), new RealCall() {
                        @Override
                        public void OnRealSuccess() {
                            show();
                            GetPayOrder();

                            SdkComm.ToGetBaseUserInfo(mAc, SdkComm.Current_AccoutId, 0);
                        }

                        @Override
                        public void OnRealCancle() {
                            // On cancel the dialog stays dismissed and OnPayClose is not called.
                            ShowMsg(ResUtil.GetString(mAc, "m9_pay_real_error"));
                        }
                    });
                    SdkComm.Current_ShowReal = true;
                    realDialog.show();
                }
            }
        });
    }

    private void LoadPayUrl(String url) {
        if (mPayParams.mPayType == 2) {
            // On Android releases 4.4.3 and 4.4.4, the URL is reached through a script redirect
            // from a page whose base URL is the same host other releases send as Referer.
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                // JSONObject.quote turns the URL into a quoted, escaped string literal, so quotes
                // or script text inside the URL cannot end the assignment early.
                mCenterWeb.loadDataWithBaseURL("https://sdk.payhost.example/",
                                               "<script>window.location.href=" + JSONObject.quote(url) + ";</script>",
                                               "text/html",
                                               "utf-8",
                                               null);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "https://sdk.payhost.example/");
                mCenterWeb.loadUrl(url, extraHeaders);
            }
        } else {
            mCenterWeb.loadUrl(url);
        }
    }

    /**
     * After 3000 ms, closes the dialog on the UI thread and reports OnPayClose.
     */
    private void DealyCloseWindow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check prevents a second OnPayClose when the user has already pressed
                        // close within the 3 seconds.
                        if (PayUiControl.this.isShowing()) {

                            dismiss();
                            mMiddleCall.OnPayClose(mPayParams);
                        }
                    }
                });
            }
        }, 3000);
    }

    private void ShowMsg(String msg) {
        Toast.makeText(mAc, msg, Toast.LENGTH_LONG)
             .show();
    }

    /**
     * Returns true when some activity can handle ACTION_VIEW for the given scheme URI.
     */
    private boolean CheckWeiChatInstalled(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                                   Uri.parse(scheme));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Treats the app as installed when any activity resolves ACTION_VIEW for this fixed URI, the
     * same path the WebView client intercepts.
     */
    private boolean CheckAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
