/*
 * Shows a pay dialog where the user picks WeChat or Alipay, asks the server for a pay order and
 * loads the returned pay page in an embedded WebView. OpenWindow stores the caller's parameter map
 * before showing, and InitView reads the amount from it, so the map must be set first. A pick in
 * onClick records the pay type, adds it to the map and sends the MjhPay request. On success the
 * selection panel gives way to the paying panel and the pay URL loads. When that page hands off to
 * the pay app, the dialog closes itself three seconds later.
 */
package com.milalor.sdk.sdkcomm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.milalor.sdk.sdkcomm.comm.MjhErrorTip;
import com.milalor.sdk.sdkcomm.comm.MjhLog;
import com.milalor.sdk.sdkcomm.comm.MjhUrlConfig;
import com.milalor.sdk.sdkcomm.inf.MjhRequesCall;
import com.milalor.sdk.sdkcomm.net.MjhRequestAction;
import com.milalor.sdk.sdkcomm.table.MjhPayTabel;
import com.milalor.sdk.sdkcomm.util.MjhResUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MjhPayDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Host activity, used to resolve resources, launch the external pay app and show toasts.
     */
    private Activity mAc;
    private TextView mMoney;
    private LinearLayout mSelectLayout;
    private LinearLayout mEndPayLayout;
    private LinearLayout mLoadLayout;
    private WebView mCenterWeb;
    /**
     * Set by onClick before each request and read again by LoadPayUrl to choose how the page is
     * loaded.
     */
    private int mPayType = 1;//1:ali 2:wx
    /**
     * Holds the caller's map itself, not a copy; ContinueToPay writes the pay type into it and
     * sends it as the request body.
     */
    private Map<String, Object> mParams;


    public MjhPayDialog(Activity ac, int themeid) {
        super(ac, themeid);
        this.mAc = ac;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MjhResUtil.GetLayoutId(mAc.getBaseContext(), "mjh_pay_layout"));
        InitView();
        setCancelable(false);
    }

    //初始化
    private void InitView() {
        this.findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_close")).setOnClickListener(this);
        mSelectLayout = findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_select_layout"));
        mEndPayLayout = findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_end_layout"));
        mLoadLayout = findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_load_layout"));
        // Each init starts on the selection panel, with the loading overlay up until the first
        // page finishes.
        mSelectLayout.setVisibility(View.VISIBLE);
        mEndPayLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        //选项
        this.findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_weixin_layout")).setOnClickListener(this);
        this.findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_ali_layout")).setOnClickListener(this);
        mMoney = findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_money"));

        // mParams must already be set by OpenWindow; a missing pay_money key shows as ￥null.
        mMoney.setText(String.format("￥%s", mParams.get("pay_money")+""));
        mCenterWeb = findViewById(MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_load_web"));
        InitWeb();
    }

    //init config web
    @SuppressLint("SetJavaScriptEnabled")
    private void InitWeb() {
        WebSettings webSettings = mCenterWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Text is drawn at 70 percent of its normal size.
        webSettings.setTextZoom(70);
        webSettings.setBuiltInZoomControls(true);//setSupportZoom()设置为true，此设置才有效
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
        // No cache, so each pay page is fetched fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        //--图片自动加载
        webSettings.setLoadsImagesAutomatically(true);
        //--设置字体编码
        webSettings.setDefaultTextEncodingName("utf-8");
        this.mCenterWeb.setFocusable(true);
        this.mCenterWeb.setFocusableInTouchMode(true);// 设定支持view获取焦点
        mCenterWeb.requestFocus(View.FOCUS_DOWN);
        mCenterWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.mCenterWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            // WeChat scheme links and Alipay startApp links are opened as intents in the installed
            // app. Returning true stops the WebView from trying to load them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //微信/支付宝跳转交给外部app处理
                if (url.startsWith("weixin")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector keeps the parsed URI from naming a
                        // target class, so the system resolves it instead.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mAc.startActivity(intent);
                        // The pay app now has the foreground, so the dialog closes on its own
                        // after a short delay.
                        DealyCloseWindow();

                    } catch (Exception ex) {
                        // If the link cannot be parsed or no app accepts it, the WebView tries to
                        // load it instead.
                        view.loadUrl(url);
                        MjhLog.e("jh shouldurl wx error " + ex.getMessage(), ex);
                    }
                    return true;
                } else if (url.toLowerCase().contains("platformapi/startapp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mAc.startActivity(intent);
                        DealyCloseWindow();

                    } catch (Exception ex) {
                        view.loadUrl(url);
                        MjhLog.e("jh shouldurl ali error " + ex.getMessage(), ex);
                    }
                    return true;
                }
                // Any other URL keeps the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay on each finished page; only InitView shows it again.
                super.onPageFinished(view, url);
                //隐藏加载layout
                mLoadLayout.setVisibility(View.GONE);
            }

           
        });
    }
    
    private void DealyCloseWindow()
    {
    	//定时关闭window
        Handler handler = new Handler();  
        // The Handler is bound to the calling thread's looper, which is the UI thread when called
        // from shouldOverrideUrlLoading; the delay is 3*1000 ms.
        Runnable runnable = new Runnable() {  
          @Override  
          public void run() {
        	  mAc.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The user may already have closed the dialog during the wait, so it is
					// dismissed only if still showing.
					if(MjhPayDialog.this.isShowing())
						MjhPayDialog.this.dismiss();
				}
			});
          }  
        };  
        handler.postDelayed(runnable, 3*1000);
    }

    //开启参数
    public void OpenWindow(boolean reInit, Map<String, Object> params) {
        // A call while the dialog is open is ignored, so an open dialog's params are never
        // swapped.
        if (this.isShowing()) return;
        mParams = params;
        // Views are built in onCreate only on the first show, so later opens need reInit to
        // refresh the amount and reset the panels.
        if (reInit) {
            //--可能切换了账号
            this.InitView();
        }
        this.show();
    }

    @Override
    public void onClick(View v) {
        int uiId = v.getId();
        if (uiId == MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_close")) {
            // If the selection panel is gone, a pay page is in the WebView, so its loading is
            // stopped before closing.
            if (mSelectLayout.getVisibility() == View.GONE) {
                mCenterWeb.stopLoading();
            }
            this.dismiss();

        } else if (uiId == MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_weixin_layout")) {
            // The pay type is set and sent only once the matching app is found.
            if (!CheckWxInstall(mAc)) {
                ShowMsg(MjhResUtil.GetString(mAc,"mjh_wx_install_error"));
                return;
            }
            mPayType = 2;
            this.ContinueToPay();
        } else if (uiId == MjhResUtil.GetId(mAc.getBaseContext(), "mjh_pay_ali_layout")) {
            if (!CheckAliPayInstalled(mAc)) {
                ShowMsg(MjhResUtil.GetString(mAc,"mjh_alipay_install_error"));
                return;
            }
            mPayType = 1;//ali pay
            this.ContinueToPay();
        }
    }

    //进入支付阶段
    private void ContinueToPay() {
        // Writes the type under key "type" into the shared params map, so the caller's map keeps
        // it after the dialog closes.
        mParams.put(MjhPayTabel.Pay_Type, mPayType);//-要支付类型
        MjhRequestAction.Request_Action(MjhRequestAction.Request_Type.MjhPay, mAc, mParams, new MjhRequesCall() {

            @Override
            public void OnNetWorkErrCallback() {
                ShowMsg(MjhErrorTip.NetWorkError);
            }

            @Override
            public void OnUnKnowError(String msg) {
                ShowMsg(msg);
            }

            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
                Object payArgs = values.get("pay_args");

                // With no pay_args the dialog stays on the selection panel without any message.
                if(payArgs==null||payArgs==JSONObject.NULL) return;

                // Only the url of the first paydata entry is used.
                JSONArray array = ((JSONObject) payArgs).optJSONArray("paydata");
                String payUrl = array.optJSONObject(0).optString("url");
                //打开支付中layout
                mEndPayLayout.setVisibility(View.VISIBLE);
                mSelectLayout.setVisibility(View.GONE);
                //加载支付页面
                LoadPayUrl(payUrl);
            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> values) {
                ShowMsg(msg);
            }
        });
    }

    private void LoadPayUrl(String url) {
        // Type 2 is WeChat, which is loaded with the Referer; Alipay pages load without one.
        if (mPayType == 2) {
            // 微信支付需要处理
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                // On Android 4.4.3 and 4.4.4 the pay URL is reached by a script redirect from a
                // page whose base URL is Wx_PayReferer, instead of by a header.
                String htmlStr = "<script>window.location.href=\"" + url + "\";</script>";
                mCenterWeb.loadDataWithBaseURL(MjhUrlConfig.Wx_PayReferer,htmlStr, "text/html","utf-8", null);
            } else {
                Map<String, String> webviewHead = new HashMap<String, String>();
                webviewHead.put("Referer", MjhUrlConfig.Wx_PayReferer);
                mCenterWeb.loadUrl(url, webviewHead);
            }
        } else {
            //ali pay
            this.mCenterWeb.loadUrl(url);
        }
    }

    //----检查是否安装了微信
    public static boolean CheckWxInstall(Context context) {
        // Walks the list of all installed packages and matches the WeChat package name exactly.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //----检查是否安装了支付宝
    private boolean CheckAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Alipay counts as installed when some activity can handle an alipays startApp link.
        ComponentName componentName = it.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    //-显示toast
    private void ShowMsg(String tip) {
        Toast.makeText(mAc, tip, Toast.LENGTH_LONG).show();
    }
}
