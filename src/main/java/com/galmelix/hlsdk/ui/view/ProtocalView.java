/*
 * Shows a user agreement or privacy page in a WebView under a localized title. ChangeType picks
 * the page, sets the title and loads a URL carrying the platform and app ids from SdkComm, so
 * InitView must have run first. The back button asks the ActivityInter to return to the previous
 * view. Links open inside the same WebView, and an SSL error waits on the user's choice in a
 * dialog.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

public class ProtocalView extends BaseView {
    private ImageView mClose;
    private TextView mTitle;
    private WebView mCenterView;

    /**
     * Selects which page ChangeType loads; each constant carries an int id.
     */
    public enum ProtocalType{
        UserPr(0), Secret(1);
        private int mId;

        ProtocalType(int id) {
            this.mId = id;
        }

    }
    public ProtocalView(Activity loginActivity, ActivityInter inter) {
        super(
                loginActivity,
                inter,
                ResUtil.GetLayoutId(
                        loginActivity.getBaseContext(),
                        "m9_protocal_layout"
                )
        );

        InitView();
    }

    private void InitView() {
        mTitle = (TextView)findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_protocal_title"
                )
        );

        mClose = (ImageView) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_protocal_back"
                )
        );

        mClose.setOnClickListener(this);

        mCenterView = (WebView) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_protocal_webview"
                )
        );

        WebSettings settings = mCenterView.getSettings();

        // Caching is off, so each load fetches the page again rather than showing a stored copy.
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        mCenterView.setWebViewClient(
                new WebViewClient(){
                    // Returning true after loading the link here keeps navigation inside this
                    // WebView rather than handing it to another app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    // The load is held until the user answers the dialog: continue calls proceed
                    // and cancel calls cancel. The handler is final so the button listeners can
                    // reach it.
                    @Override
                    public void onReceivedSslError(
                            WebView view,
                            final SslErrorHandler handler,
                            SslError error
                    ) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mLoginAc);
                        builder.setMessage("warning, the web SSL is invalid");

                        builder.setPositiveButton(
                                "continue",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.proceed();
                                    }
                                }
                        );

                        builder.setNegativeButton(
                                "cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.cancel();
                                    }
                                }
                        );

                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                }
        );

    }

    @Override
    public void onClick(View v) {
            int id = v.getId();
            // Only the back button is wired to this listener, so any other id does nothing.
            if(id== ResUtil.GetId(mLoginAc.getBaseContext(),"m9_protocal_back")){
                //返回上一个界面
                mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
            }
    }

    /**
     * Uses the title and WebView bound in InitView. Each enum case sets its own title string and
     * page path, and both append the same two id parameters.
     */
    public void ChangeType(ProtocalType type) {
        String url = "";
        switch (type) {
            case UserPr:
                mTitle.setText(ResUtil.GetString(mLoginAc, "m9_agreement_desc"));

                url = "https://sdk.example/api/web/userAgreement.do?platform_id="
                        + SdkComm.PlatformId + "&app_id="
                        + SdkComm.Appid;

                break;

            case Secret:

                mTitle.setText(ResUtil.GetString(mLoginAc,"m9_secret_desc"));

                url = "https://sdk.example/api/web/secret.do?platform_id="
                        + SdkComm.PlatformId + "&app_id="
                        + SdkComm.Appid;

                break;
        }

        mCenterView.loadUrl(url);
    }
}
