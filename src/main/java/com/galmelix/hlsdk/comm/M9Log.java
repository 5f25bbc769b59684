/*
 * Thin wrappers over android.util.Log that write every message under the one tag M9SDK, with an
 * optional Throwable.
 */
package com.galmelix.hlsdk.comm;

import android.util.Log;

/**
 * 日志打印类
 * @no_doc
 */
public class M9Log
{
	private static String TAG="M9SDK";
	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}
	
	public static void d(String msg ,Throwable throwable){
		Log.d(TAG, msg,throwable);
	}
	
	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}
	
	public static void i(String msg ,Throwable throwable){
		Log.i(TAG, msg,throwable);
	}
	
	
	public static void w(String msg){
		Log.w(TAG, msg);
	}
	
	public static void w(String msg ,Throwable throwable){
		Log.w(TAG, msg,throwable);
	}
	
	
	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}
	
	public static void e(String msg ,Throwable throwable)
	{
		Log.e(TAG, msg,throwable);
	}
	
	public static void printStackTrace(){
		// A fresh Throwable captures the current call stack, so this logs the caller's path at
		// error level without throwing anything.
		Log.e(TAG,android.util.Log.getStackTraceString(new Throwable()));
	}

}
