/*
 * Saved login account, with helpers that turn a database row into a User and a user into
 * ContentValues stored under the username and userpwd columns.
 */
package com.galmelix.hlsdk.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmelix.hlsdk.util.Utils;

/**
 * 用戶实体
 */
public class User {

    public String mUserName;
    public String mPassword;

    public User(String name, String pwd) {
        this.mUserName = name;
        this.mPassword = pwd;
    }

    public static final String UserNameKey="username";
    public static final String UserPwdKey="userpwd";

    /**
     * Reads the cursor's current row without moving it. The do-while(false) allows early exits,
     * returning null for a null cursor, a cursor past the last row, or an empty name.
     */
    public static User BuildUserFromCursor(Cursor cs)
    {
        User user=null;
        do{
            if(cs==null||cs.isAfterLast()){
               break;
            }
            String name=cs.getString(cs.getColumnIndex(UserNameKey));
            String pwd=Utils.DecryptBase64(cs.getString(cs.getColumnIndex(UserPwdKey)));
            if(name==null||name.equals("")){
                break;
            }
            user=new User(name,pwd);
        }while(false);
        return  user;
    }

    public static ContentValues ToUserConten(String userName,String userPwd)
    {
        ContentValues cv=new ContentValues();
        cv.put(UserNameKey,userName);
        // The password is stored Base64-encoded and BuildUserFromCursor decodes it, so the two
        // must stay paired.
        cv.put(UserPwdKey, Utils.EncryptBase64(userPwd));
        return cv;
    }
}
