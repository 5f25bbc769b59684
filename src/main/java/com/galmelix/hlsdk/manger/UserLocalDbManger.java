/*
 * Keeps the same account table as UserDataDbManger, but in a database file under the external
 * storage directory. The constructor creates the folder and file when needed and opens the
 * database only if storage is reported usable. mOpen records success, and each public method
 * checks it and returns an empty list, false, or nothing when the database isn't open. The single
 * instance is built once, so a failed open lasts until the process ends.
 */
package com.galmelix.hlsdk.manger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UserLocalDbManger {
    private static UserLocalDbManger mInstance = null;

    private Context mContext;
    private SQLiteDatabase mDb = null;

    private boolean mOpen = false;


    private UserLocalDbManger(Context context)
    {
        mContext = context;
        // With no usable card, mDb stays null and mOpen stays false.
        if (Utils.IsSdCardVaild())
        {
            File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+"mjgame/db/mjgame_sdk.db");
            if (!f.exists())
            {
                File dir = f.getParentFile();
                // Missing folders are created; if that fails, or createNewFile returns false, the
                // constructor returns with nothing opened.
                if (dir.exists() || dir.mkdirs())
                {
                    try {
                        if (!f.createNewFile())
                            return;
                    }catch (IOException ex)
                    {
                        // An IOException is only logged; the exists check below then decides
                        // whether to open.
                        M9Log.i("db createnewfile error:" + ex.getMessage(),ex);
                    }
                }else
                {
                    return;
                }
            }
            if (f.exists())
            {
                mDb=SQLiteDatabase.openOrCreateDatabase(f.getPath(),null);
                mDb.execSQL("create table if not exists m9_user_table ( _id integer primary key autoincrement , username varchar(100),userpwd varchar(100));");
                // mOpen is set only here, so it is false whenever any earlier step returned.
                mOpen = mDb.isOpen();
            }

        }
    }

    public static UserLocalDbManger GetInstance(Context context) {
        if (mInstance == null)
        {
            mInstance = new UserLocalDbManger(context);
        }
        return  mInstance;
    }

    public synchronized  ArrayList<User> GetUsers()
    {
        ArrayList<User> users = new ArrayList<User>();
        if (!mOpen)
            return users;

        Cursor cursor = mDb.query("m9_user_table",null,null,null,null,null,null);
        if (cursor.moveToFirst())
        {
            while(!cursor.isAfterLast())
            {
                User u = User.BuildUserFromCursor(cursor);
                if (u != null)
                {
                    users.add(u);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return users;
    }

    private synchronized  boolean AddUser(String username,String password)
    {
        if (username == null || username.equals(""))
            return false;
        if (!mOpen)
        {
            return false;
        }
        try {
            // Rows are written from the values User.ToUserConten builds; insert returns -1 on
            // failure, so only a positive id counts.
            long id = mDb.insert("m9_user_table", null, User.ToUserConten(username, password));
            if (id > 0) {
                return true;
            }
        }catch (Exception ex)
        {
            M9Log.e("user manegr add user error" + ex.getMessage(),ex);
        }
        return false;
    }

    public synchronized boolean UpdateUser(String username,String password)
    {
        boolean isSuc = false;
        if (!mOpen)
            return isSuc;
        // HaveAccount doesn't check mOpen itself and depends on the check above, since mDb is null
        // when nothing was opened.
        if (HaveAccount(username))
        {
            // Delete and re-add in one transaction: if the add fails, the old row is back for the
            // update below.
            mDb.beginTransaction();
            try {
                // DeleteAccount removes every row with the name, so a name stored twice ends with
                // a single row.
                isSuc = DeleteAccount(username) && AddUser(username,password);
                if (isSuc)
                    mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            if (!isSuc)
            {
                try {
                    int id = mDb.update("m9_user_table", User.ToUserConten(username, password), "username=?", new String[]{username});
                    if (id > 0) {
                        isSuc = true;
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else
        {
            isSuc = AddUser(username, password);
        }
        return isSuc;
    }

    private synchronized boolean HaveAccount(String username)
    {
        if (username == null || username.equals(""))
            return false;
        // Any number of matching rows counts as present; a null or empty name is reported absent
        // before the query runs.
        Cursor cursor = mDb.query("m9_user_table", null, "username=?", new String[]{username}, null, null, null);
        if (cursor.getCount() < 1)
        {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public synchronized  boolean DeleteAccount(String username)
    {
        if (username == null || username.equals(""))
            return false;
        if (!mOpen)
            return false;
        return mDb.delete("m9_user_table", "username=?", new String[]{username}) > 0;
    }

    public synchronized boolean DeleteAllAccount()
    {
        // Short-circuit leaves mDb untouched when nothing is open; an already empty table also
        // gives false.
        return mOpen && mDb.delete("m9_user_table", null, null) > 0;
    }

    public synchronized void SyncUsers(ArrayList<User> users)
    {
        if (users == null || users.isEmpty())
            return;
        if (mOpen)
        {
            // Each user goes through UpdateUser in list order, so a repeated name ends with the
            // last entry's password.
            for (int i=0;i<users.size();i++)
            {
                UpdateUser(users.get(i).mUserName,users.get(i).mPassword);
            }
        }
    }
}
