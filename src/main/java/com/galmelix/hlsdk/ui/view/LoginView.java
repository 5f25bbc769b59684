/*
 * Builds the login screen: it binds the account and password fields, two toggle boxes and three
 * buttons from resources looked up by name, and pre-fills the fields from the last user stored by
 * UserManger. The login button checks both inputs locally and hands them to the ActivityInter,
 * while the forget and register buttons ask it to switch views. The account drop-down lists the
 * stored users in reverse order in a PopupWindow. Picking a row or deleting a row writes back into
 * the two fields, and any dismissal writes back into the toggle box. The window, list view and
 * adapter are created once and reused on each opening.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelix.hlsdk.adapter.AccountAdatper;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.UserDeleteCall;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.PixValue;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginView extends BaseView implements AdapterView.OnItemClickListener {
    private ImageView mLogo;

    private EditText mUserEditor;
    private EditText mPasswordEditor;

    private TextView mCommit;
    private CheckBox mPwdStatusBox;
    private CheckBox mShowUserStatisBox;
    /**
     * Created lazily on the first opening with the anchor width measured at that moment; later
     * openings reuse it and only reset its height.
     */
    private PopupWindow mUsersWindow;

    private ListView mLisetView;
    /**
     * Created once; its delete callback edits the two fields and closes the window.
     */
    private AccountAdatper mAccountAdatper;

    public LoginView(Activity loginAc, ActivityInter inter) {
        super(
                loginAc, inter, ResUtil.GetLayoutId(
                        loginAc.getBaseContext(),
                        "m9_login_layout"
                )
        );

        InitView();
    }

    private void InitView() {
        mUserEditor = (EditText) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_account"
                )
        );

        mPasswordEditor = (EditText) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_password"
                )
        );

        mPwdStatusBox = (CheckBox) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_eyecl"
                )
        );

        mShowUserStatisBox = (CheckBox) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_usermore"
                )
        );

        ResUtil.SetCheckBoxBackGround(mLoginAc, mPwdStatusBox, "m9_pwd_hide", "m9_pwd_show");
        ResUtil.SetCheckBoxBackGround(mLoginAc, mShowUserStatisBox, "m9_user_xiala", "m9_user_back");

        mPwdStatusBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checked reveals the password as plain text; unchecked masks it again.
                        if (isChecked) {
                            mPasswordEditor.setTransformationMethod(
                                    HideReturnsTransformationMethod.getInstance()
                            );
                        } else {
                            mPasswordEditor.setTransformationMethod(
                                    PasswordTransformationMethod.getInstance()
                            );
                        }
                    }
                }
        );

        mShowUserStatisBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking closes the drop-down. The window's dismiss listener also unchecks
                // this box, and the isShowing guard keeps that second pass from dismissing twice.
                if (isChecked) {
                    ShowUserWindow();
                } else {
                    if (mUsersWindow != null) {
                        if (mUsersWindow.isShowing()) {
                            mUsersWindow.dismiss();
                        }
                    }
                }
            }
        });

        findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_forget_btn"
                )
        ).setOnClickListener(this);

        findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_register_btn"
                )
        ).setOnClickListener(this);

        mCommit = (TextView) findViewById(
                ResUtil.GetId(
                        mLoginAc.getBaseContext(),
                        "m9_loginview_loginbtn"
                )
        );

        mCommit.setOnClickListener(this);

        //判断之前是否有登陆过账号
        List<User> users = UserManger.GetInstance(mLoginAc.getBaseContext()).GetUsers();
        // Pre-fills from the last entry of the stored list; with no stored users both fields keep
        // the layout's content.
        if (users.size() > 0) {
            if (mUserEditor != null) {
                mUserEditor.setText(users.get(users.size() - 1).mUserName);
            }

            if (mPasswordEditor != null) {
                mPasswordEditor.setText(users.get(users.size() - 1).mPassword);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against fresh name lookups, so a view whose id matches none of the
        // three names is ignored.
        int id = v.getId();

        if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_loginview_forget_btn")) {
            mInter.CallUiAction(UiDeclare.LoginUiAction.Change_FindPwd_View);
        } else if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_loginview_register_btn")) {
            mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Register_View);
        } else if (id == ResUtil.GetId(mLoginAc.getBaseContext(), "m9_loginview_loginbtn")) {
            // Lengths are counted in chars with no trimming: "abc12" (5) is rejected, while a
            // 6-char password made only of spaces passes this local check.
            String username = mUserEditor.getText().toString();
            String pwd = mPasswordEditor.getText().toString();

            //判断账号和密码长度是否足够
            if (username.length() < 6) {
                mInter.ShowMsg(
                        ResUtil.GetString(
                                mLoginAc,
                                "m9_error_user_number"
                        )
                );

                return;
            } else if (pwd.length() < 6) {
                mInter.ShowMsg(
                        ResUtil.GetString(
                                mLoginAc,
                                "m9_error_password_number"
                        )
                );

                return;
            } else {
                //请求接口进行登陆即可
                mInter.ToLogin(username, pwd);
            }
        }

    }

    /**
     * Opens the account drop-down under the popwindow anchor, refreshing the adapter each time so
     * the rows match the current stored list.
     */
    private void ShowUserWindow() {
        //准备数据
        List<User> users = UserManger.GetInstance(mLoginAc).GetUsers();

        // The stored list is copied in reverse: stored [a, b, c] becomes rows [c, b, a], which
        // onItemClick maps back by index.
        List<User> showUsers = new ArrayList<>();

        //准备宽度
        RelativeLayout anchor = (RelativeLayout) findViewById(
                ResUtil.GetId(mLoginAc.getBaseContext(), "m9_loginview_popwindow")
        );

        // A width read before the anchor is laid out is 0.
        int width = anchor.getWidth();

        //反着遍历数组，才能将顺序倒置
        for (int i = users.size() - 1; i >= 0; i--) {
            showUsers.add(users.get(i));
        }

        if (mAccountAdatper == null) {
            mAccountAdatper = new AccountAdatper(mLoginAc, new UserDeleteCall() {
                    @Override
                    public void DeleteCall(String userName) {
                        // The list is read before the delete and the fields are refilled from it.
                        // With [a, b, c], deleting c fills b, and deleting a or b fills c. With
                        // one entry or none, both fields are cleared.
                        List<User> currentUsers = UserManger.GetInstance(mLoginAc).GetUsers();

                        UserManger.GetInstance(mLoginAc).DeleteAccount(userName);

                        if (currentUsers.size() > 1) {

                            String name = currentUsers.get(currentUsers.size() - 1).mUserName;
                            String pwd = currentUsers.get(currentUsers.size() - 1).mPassword;

                            if (name.equals(userName)) {
                                name = currentUsers.get(currentUsers.size() - 2).mUserName;
                                pwd = currentUsers.get(currentUsers.size() - 2).mPassword;
                            }

                            mUserEditor.setText(name);
                            mPasswordEditor.setText(pwd);

                        } else {
                            mUserEditor.setText("");
                            mPasswordEditor.setText("");
                        }

                        //关闭弹窗
                        mUsersWindow.dismiss();
                    }
                }
            );
        }

        mAccountAdatper.RefreshUsers(showUsers);

        if (mLisetView == null) {
            mLisetView = new ListView(mLoginAc);
        }

        // A transparent 2dp divider leaves a gap between rows without a visible line.
        mLisetView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mLisetView.setDividerHeight(PixValue.dip.valueOf(2));

        mLisetView.setOnItemClickListener(this);

        mLisetView.setAdapter(mAccountAdatper);

        // Focusable true lets a touch outside close it; the height given here is replaced by
        // setHeight below.
        if (mUsersWindow == null) {
            mUsersWindow = new PopupWindow(
                    mLisetView, width, ViewGroup.LayoutParams.MATCH_PARENT, true
            );
        }


        // The height fits up to four 32dp rows. For example, 3 users give 96dp, while 6 users give
        // 4 * 32 + 10 = 138dp and the rest scroll. With no users the height is 0.
        int itemheight = PixValue.dip.valueOf(32);
        int listheight = 0;
        int padding = PixValue.dip.valueOf(10);

        if (users.size() > 4) {
            listheight = itemheight * 4 + padding;
        } else {
            listheight = itemheight * users.size();
        }

        mUsersWindow.setHeight(listheight);
        mUsersWindow.setFocusable(true);
        mUsersWindow.setOutsideTouchable(true);

        // Resetting the box on every dismiss keeps its state in step when the window closes by an
        // outside touch, a row pick or a delete.
        mUsersWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShowUserStatisBox.setChecked(false);
            }
        });

        //显示
        mUsersWindow.showAsDropDown(anchor, 0, 0);
    }

    //主线程调用
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //赋值给对应文本框即可
        List<User> users = UserManger.GetInstance(mLoginAc.getBaseContext()).GetUsers();

        //列表是倒序显示的，真实位置和传进来的position相反
        User loginUser = users.get(users.size() - position - 1);
        // Rows are reversed, so with 5 stored users row 0 maps to index 4 and row 4 to index 0.
        // The mapping holds only while the stored list matches the one the rows were built from.
        String username = loginUser.mUserName;
        String password = loginUser.mPassword;

        mUserEditor.setText(username);
        mPasswordEditor.setText(password);

        mUsersWindow.dismiss();
    }

    /**
     * Returns the view to its opening state: password masked, drop-down closed, and fields
     * refilled from the last stored user.
     */
    @Override
    public void RefreshUi() {

        if (mPwdStatusBox != null) {
            mPwdStatusBox.setChecked(false);
        }

        if (mShowUserStatisBox != null) {
            mShowUserStatisBox.setChecked(false);
        }

        // Unchecking the box above already closes an open window through its listener; this guard
        // covers the case where the box was already unchecked, so no listener fired.
        if (mUsersWindow != null) {
            if (mUsersWindow.isShowing()) {
                mUsersWindow.dismiss();
            }
        }

        List<User> users = UserManger.GetInstance(mLoginAc.getBaseContext()).GetUsers();
        if (users.size() > 0) {
            if (mUserEditor != null) {
                mUserEditor.setText(users.get(users.size() - 1).mUserName);
            }

            if (mPasswordEditor != null) {
                mPasswordEditor.setText(users.get(users.size() - 1).mPassword);
            }

        }
    }

}
