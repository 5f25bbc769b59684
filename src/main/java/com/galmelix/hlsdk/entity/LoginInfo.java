/*
 * Serializable carrier of an account id and a login token; the constructor sets both public fields
 * and callers read them directly.
 */
package com.galmelix.hlsdk.entity;

import java.io.Serializable;

/**
 * 登录结果：交给游戏的账号id与登录token
 */
public class LoginInfo implements Serializable {
    public String mAccountId;
    public String mLoginToken;

    public LoginInfo(String accountId, String loginToken) {
        this.mAccountId = accountId;
        this.mLoginToken = loginToken;
    }
}
