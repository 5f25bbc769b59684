/*
 * Subclasses supply the owner activity, the work and two result hooks. Each execute call runs the
 * work on a new thread, then calls both OnPostExecute overloads on that activity's UI thread, the
 * single-argument one first.
 */
package com.galmelix.hlsdk.util;

import android.app.Activity;
import android.os.Handler;

/**
 * 后台任务：DoInBackground 在工作线程执行，结果交回所属 Activity 的 UI 线程
 */
public abstract class AsyncTask<T> {

    public abstract Activity GetOwnerActivity();

    protected abstract T DoInBackground();

    protected abstract void OnPostExecute(T result);

    protected abstract void OnPostExecute(T result, Handler handler);

    public void execute(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this throws, the worker thread ends and neither post-execute hook runs.
                final T result = DoInBackground();
                // The owner activity is fetched only after the work finishes, so it must still be
                // non-null at that point.
                GetOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnPostExecute(result);
                        OnPostExecute(result, handler);
                    }
                });
            }
        }).start();
    }
}
