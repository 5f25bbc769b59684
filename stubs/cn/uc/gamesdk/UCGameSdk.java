package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Plain stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). It keeps
 * the registered receivers and answers init (event 1, or 2 without a game id), login (event 4
 * with a session id it makes), logout (13) and exit (15) by calling their @Subscribe methods.
 * Calls without an activity throw AliLackActivityException, calls before a successful init throw
 * AliNotInitException. Role reports are kept; a pay request is kept as an unpaid order and never
 * answered as paid.
 */
public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> mReceivers = new ArrayList<>();
    private final List<SDKParams> mRoles = new ArrayList<>();
    private final List<SDKParams> mUnpaidOrders = new ArrayList<>();
    private boolean mInited = false;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        CheckActivity(activity);
        Object info = params == null ? null : params.get("gameParams");
        mInited = info instanceof ParamInfo && ((ParamInfo) info).getGameId() > 0;
        Fire(mInited ? 1 : 2);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        CheckReady(activity);
        Fire(4, "sid_" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        CheckReady(activity);
        Fire(13);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        CheckReady(activity);
        synchronized (this) {
            mRoles.add(params);
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        CheckReady(activity);
        synchronized (this) {
            mUnpaidOrders.add(params);
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        CheckReady(activity);
        Fire(15);
    }

    /** Role reports received so far, oldest first. */
    public synchronized List<SDKParams> GetRoles() {
        return new ArrayList<>(mRoles);
    }

    /** Pay requests received so far; none of them is ever paid. */
    public synchronized List<SDKParams> GetUnpaidOrders() {
        return new ArrayList<>(mUnpaidOrders);
    }

    private void CheckActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void CheckReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        CheckActivity(activity);
        if (!mInited) {
            throw new AliNotInitException();
        }
    }

    private void Fire(int event, Object... args) {
        List<SDKEventReceiver> receivers;
        synchronized (this) {
            receivers = new ArrayList<>(mReceivers);
        }
        for (SDKEventReceiver receiver : receivers) {
            for (Method m : receiver.getClass().getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s != null && s.event() == event && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(receiver, args);
                    } catch (Exception e) {
                        throw new IllegalStateException("receiver failed on event " + event, e);
                    }
                }
            }
        }
    }
}
