/*
 * Base class that each channel plugin extends. It keeps the activity, the entrance and the init
 * params, and subclasses implement the six calls that the entrance forwards: init, login, logout,
 * role reports, payment and quit.
 */
package com.milalor.sdk.sdkcomm;

import android.app.Activity;

import java.util.Map;

/**
 * 渠道插件基类
 */
public abstract class MjhPlatformAbstract {

    /**
     * 游戏上报角色的时机
     */
    public enum UpLoadRoleType {
        CreateRole,
        EnterGame,
        LevelUp
    }

    protected Activity mAc;
    protected MjhJuheEntrance mJuheInstance;
    protected Map<String, Object> mParams;

    public MjhPlatformAbstract(Activity ac, MjhJuheEntrance juheInstance, Map<String, Object> params) {
        mAc = ac;
        mJuheInstance = juheInstance;
        mParams = params;
    }

    public abstract void Init();

    public abstract void Login();

    public abstract void Logout();

    public abstract void RoleStatic(UpLoadRoleType type, Map<String, Object> params);

    public abstract void Pay(Map<String, Object> params);

    public abstract void Quit();
}
