/*
 * Base class for the login window's sub-views. The constructor inflates the given layout into this
 * FrameLayout and keeps the activity and the ActivityInter. MsgCall reports failures, unknown
 * errors and network errors through ShowMsg and leaves success to each subclass. CodeCall builds
 * on it: it shows the success message and starts a 60-second CodeTimer on the send-code button.
 * Each view keeps one timer field, and StopCodeTimer, which the RefreshUi overrides call, cancels
 * that timer and restores the button.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/**
 * 登录窗口内各界面的基类：把布局加载到自身，并作为其中按钮的点击监听
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {
    protected Activity mLoginAc;
    protected ActivityInter mInter;
    /**
     * Set by CodeCall on each successful request; StopCodeTimer acts on whichever timer was set
     * last.
     */
    private CodeTimer mCodeTimer;

    public BaseView(Activity loginAc, ActivityInter inter, int layoutId) {
        super(loginAc);
        mLoginAc = loginAc;
        mInter = inter;
        // Inflating with this as the root attaches the layout as a child, so findViewById in
        // subclasses finds its views.
        LayoutInflater.from(loginAc).inflate(layoutId, this);
    }

    /**
     * 界面每次显示前重置
     */
    public void RefreshUi() {
    }

    /**
     * 请求失败时提示，成功由各界面处理
     */
    protected abstract class MsgCall implements IRequesCall {
        @Override
        public void OnApiFailueCallback(int code, String msg, Map<String, Object> data) {
            mInter.ShowMsg(msg);
        }

        @Override
        public void OnUnKnowError(String msg) {
            mInter.ShowMsg(msg);
        }

        @Override
        public void OnNetWorkErrCallback() {
            mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_net_error"));
        }
    }

    /**
     * 验证码发出后提示，并让获取按钮开始倒计时
     */
    protected class CodeCall extends MsgCall {
        private final TextView mButton;

        CodeCall(TextView button) {
            mButton = button;
        }

        @Override
        public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
            mInter.ShowMsg(msg);
            // The timer starts only after the server accepts the request, so a failed request
            // leaves the button enabled.
            mCodeTimer = new CodeTimer(mButton);
            mCodeTimer.start();
        }
    }

    /**
     * 停止倒计时，获取按钮恢复
     */
    protected void StopCodeTimer() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
            // cancel alone does not run onFinish, so it is called here to restore the send-code
            // text and re-enable the button.
            mCodeTimer.onFinish();
        }
    }

    /**
     * 验证码倒计时：60 秒内按钮置灰并显示剩余秒数，结束后恢复
     */
    protected class CodeTimer extends CountDownTimer {
        private final TextView mButton;

        CodeTimer(TextView button) {
            // 60000 ms in total, with a tick every 1000 ms.
            super(60 * 1000, 1000);
            mButton = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            /* 1.按钮置灰 */
            mButton.setEnabled(false);
            /* 2.修改文字显示 */
            mButton.setText(String.format("%02ds", (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            /* 1.文字显示为再次发送 */
            mButton.setText(ResUtil.GetString(mLoginAc, "m9_normal_sendcode_desc"));
            /* 2.按钮可点击 */
            mButton.setEnabled(true);
        }
    }
}
