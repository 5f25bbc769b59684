/*
 * Stores saved usernames and passwords in the app-private SQLite database m9_data, table
 * m9_user_table, through SQLiteOpenHelper. GetInstance keeps one helper for the process. The
 * public methods list, upsert, delete and bulk-sync accounts, and they are synchronized on that
 * instance, so calls from different threads run one at a time. UpdateUser is the upsert path that
 * SyncUsers applies to each incoming user, and it is built from HaveAccount, DeleteAccount and
 * AddUser.
 */
package com.galmelix.hlsdk.manger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmelix.hlsdk.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDataDbManger extends SQLiteOpenHelper {
    private static UserDataDbManger mInstance = null;

    private static int DbVersion = 2;

    private List<User> mUsers = new ArrayList<User>();

    public UserDataDbManger(Context context)
    {
        super(context, "m9_data", null, DbVersion);
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static UserDataDbManger GetInstance(Context context) {
        if (mInstance == null)
        {
            mInstance = new UserDataDbManger(context);
        }
        return  mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (mUsers == null)
        {
            mUsers = new ArrayList<User>();
        }
        // Runs only when the database file is first created; the schema matches the one
        // UserLocalDbManger creates on external storage.
        db.execSQL("create table if not exists m9_user_table ( _id integer primary key autoincrement , username varchar(100),userpwd varchar(100));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads every row in storage order; an empty table gives an empty list, and rows for which
     * User.BuildUserFromCursor returns null are skipped.
     */
    public synchronized  ArrayList<User> GetUsers()
    {
        ArrayList<User> users = new ArrayList<User>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("m9_user_table",null,null,null,null,null,null);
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
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            long id = db.insert("m9_user_table", null, User.ToUserConten(username, password));
            if (id > 0) {
                return true;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public synchronized boolean UpdateUser(String username,String password)
    {
        boolean isSuc = false;
        // Synchronized methods share this object's reentrant lock, so the nested synchronized
        // calls below don't block.
        if (HaveAccount(username))
        {
            // Delete and re-add in one transaction: if the add fails, the old row is back for the
            // update below.
            this.getWritableDatabase().beginTransaction();
            try {
                // DeleteAccount removes every row with this name, so duplicates collapse to one;
                // e.g. two rows for the same name make delete return 2, then one row is inserted.
                isSuc = DeleteAccount(username) && AddUser(username,password);
                if (isSuc)
                    this.getWritableDatabase().setTransactionSuccessful();
            } finally {
                this.getWritableDatabase().endTransaction();
            }
            if (!isSuc)
            {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    int id = db.update("m9_user_table", User.ToUserConten(username, password), "username=?", new String[]{username});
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

    public synchronized  boolean DeleteAccount(String username)
    {
        if (username == null || username.equals(""))
            return false;
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns false both for a name with no rows and for a null or empty name.
        return db.delete("m9_user_table", "username=?", new String[]{username}) > 0;
    }

    public synchronized boolean DeleteAllAccount()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("m9_user_table", null, null) > 0;
    }

    private synchronized boolean HaveAccount(String username)
    {
        if (username == null || username.equals(""))
            return false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("m9_user_table", null, "username=?", new String[]{username}, null, null, null);
        if (cursor.getCount() < 1)
        {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public synchronized void SyncUsers(ArrayList<User> users)
    {
        if (users == null || users.isEmpty())
            return;
        // Users are applied in list order, so for a repeated name the last entry's password wins.
        for (int i=0;i<users.size();i++)
        {
            UpdateUser(users.get(i).mUserName,users.get(i).mPassword);
        }
    }
}
