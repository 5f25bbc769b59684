/*
 * Keeps saved account and password pairs in two stores, an app-data database and an
 * external-storage database, and keeps them in step. The constructor decides once whether external
 * storage may be used. If it may, the constructor copies the longer user list over the shorter
 * one. Reads use the app-data store first and fall back to the external store. Updates and deletes
 * go to both stores when external storage is usable, and otherwise only to app data. One instance
 * is created lazily and shared.
 */
package com.galmelix.hlsdk.manger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class UserManger
{
	private static UserManger	mInstance	= null;

	private Context				mContext	= null;

	/**
	 * Set once in the constructor; every later method checks it before touching the external
	 * store.
	 */
	boolean						mCanUseExternal;

	private UserManger(Context context)
	{
		mContext = context;

		// 使用外部存储设备是否可以使用
		mCanUseExternal = true;
		// External access is switched off only when the app targets API 23 or higher, the device
		// runs API 23 or higher, and either storage permission is not granted. Older targets or
		// devices keep the default true.
		if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
		{
			mCanUseExternal = false;
		}

		if (mCanUseExternal)
		{
			//外部储存卡上的数据库数据
			ArrayList<User> ex_users = UserLocalDbManger.GetInstance(mContext).GetUsers();
			// data数据库的数据
			ArrayList<User> data_users = UserDataDbManger.GetInstance(mContext).GetUsers();
			//更新数据,数量多的，为完整数据
			if (data_users.size() > ex_users.size())
			{
				// List size decides which copy wins. With 5 users in app data and 3 externally,
				// app data overwrites the external store; on a tie, the external list is pushed
				// into app data.
				UserLocalDbManger.GetInstance(mContext).SyncUsers(data_users);
			}
			else
			{
				UserDataDbManger.GetInstance(mContext).SyncUsers(ex_users);
			}
		}
		else
		{
			// Obtains the app-data store instance even though no sync runs when external storage
			// is off.
			UserDataDbManger.GetInstance(mContext);
		}
	}

	public static UserManger GetInstance(Context context)
	{
		if (mInstance == null)
		{
			// The Context passed on the first call is kept for the life of the instance; Contexts
			// passed on later calls are ignored.
			mInstance = new UserManger(context);
		}

		return mInstance;
	}

	public synchronized ArrayList<User> GetUsers()
	{
		ArrayList<User> users = UserDataDbManger.GetInstance(mContext).GetUsers();
		// Falls back only when app data returns an empty list and external storage is allowed;
		// otherwise the app-data list is returned, even when it is empty.
		if (users.size() == 0 && mCanUseExternal)
		{
			return UserLocalDbManger.GetInstance(mContext).GetUsers();
		}
		else
		{
			return users;
		}
	}

	public synchronized void UpdateUser(String user, String pwd)
	{
		if (mCanUseExternal)
		{
			UserLocalDbManger.GetInstance(mContext).UpdateUser(user, pwd);
		}
		UserDataDbManger.GetInstance(mContext).UpdateUser(user, pwd);
	}

	public synchronized void DeleteAccount(String user)
	{
		if (mCanUseExternal)
		{
			UserLocalDbManger.GetInstance(mContext).DeleteAccount(user);
		}
		UserDataDbManger.GetInstance(mContext).DeleteAccount(user);
	}

	/**
	 * Reads accounts from a separate SQLite file on external storage, newest login first. Returns
	 * an empty list when the card check fails, the file is absent, or any step throws.
	 */
	private ArrayList<User> GetOldUsers()
	{
		ArrayList<User> users = new ArrayList<User>();

		if (Utils.IsSdCardVaild())
		{

			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "hl98gamesdk/db/jygame_sdk.db");
			if (file.exists())
			{
				try
				{
					// 打开数据库文件
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);

					if (db.isOpen())
					{
						// 查询游戏账号信息
						Cursor cursor = db.query("jyid_game", null, null, null, null, null, "last_login_time DESC");

						while (cursor.moveToNext())
						{
							String account = cursor.getString(cursor.getColumnIndex("account"));
							String password = cursor.getString(cursor.getColumnIndex("game_pwd"));
							users.add(new User(account, password));
						}
						cursor.close();
					}
				} catch (Exception e)
				{
					M9Log.e("sync user error " + e.getMessage(), e);
				}
			}
		}
		return users;
	}
}
