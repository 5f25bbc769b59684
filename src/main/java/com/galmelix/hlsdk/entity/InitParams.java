/*
 * Serializable holder for the app id and key; the constructor stores both in public fields without
 * checking them.
 */
package com.galmelix.hlsdk.entity;

import java.io.Serializable;

/**
 * 初始化参数：平台分配给游戏的 app_id 与 app_key
 */
public class InitParams implements Serializable {
    public String app_id;
    public String app_key;

    public InitParams(String appId, String appKey) {
        this.app_id = appId;
        this.app_key = appKey;
    }
}
