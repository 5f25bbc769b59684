/*
 * Binds a list of saved User accounts to list rows, each showing the user name and a delete icon.
 * Rows are inflated from the m9_user_item layout once and then reused through a UserItem holder
 * kept in the view tag. Tapping a row's delete icon passes that row's user name to the
 * UserDeleteCall given at construction.
 */
package com.galmelix.hlsdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.inf.UserDeleteCall;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.List;

public  class AccountAdatper extends BaseAdapter {
    /**
     * Set only by RefreshUsers, and read by getCount, getItem and getView, so it must be set
     * before the adapter is attached to a list.
     */
    List<User> mUsers;
    private Activity mLoginAc = null;
    private UserDeleteCall mCall=null;
    public AccountAdatper(Activity activity,UserDeleteCall call){
        mLoginAc = activity;
        mCall=call;
    }

    public void RefreshUsers(List<User> mUsers) {
        this.mUsers=mUsers;
      }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private   class UserItem
    {
        TextView mAccount;
        ImageView mDelete;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = null;
        UserItem item = null;

        // A null view means there is no recycled row, so the layout is inflated and its two child
        // views are looked up once and cached in the tag.
        if(view ==null){
            inflater= LayoutInflater.from(mLoginAc.getBaseContext());
            view = inflater.inflate(ResUtil.GetLayoutId(mLoginAc.getBaseContext(),"m9_user_item"),null);

            item=new UserItem();
            item.mAccount=(TextView) view.findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),"m9_username"));
            item.mDelete=(ImageView) view.findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),"m9_account_delete"));
            view.setTag(item);
        }else{
            item=(UserItem)view.getTag();
        }

        item.mAccount.setText(mUsers.get(position).mUserName);
        String account=mUsers.get(position).mUserName;
        // The icon carries the current row's name, and the listener is set again on every bind, so
        // a recycled row reports its present account.
        item.mDelete.setTag(account);

        item.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  name= v.getTag().toString();
                AccountAdatper.this.mCall.DeleteCall(name);
            }
        });

        return view;
    }
}
