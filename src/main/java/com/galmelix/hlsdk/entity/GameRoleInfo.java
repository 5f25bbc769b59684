/*
 * Serializable value object describing a player's game role: id, name, level, server, VIP level,
 * family name, coin amount and a data type code. The fields are public and start with defaults,
 * and they can be filled through the constructors or through one setter per field.
 */
package com.galmelix.hlsdk.entity;

import java.io.Serializable;

/**
 * 游戏角色信息
 */
public class GameRoleInfo implements Serializable {
    public String mRoleId    = "";               //角色id
    public String mRoleName ="";             //角色名
    public int mRoleLevel    = 1;                 //角色等级
    public int mServerId        = 1;                //服务器ID
    public String mServerName ="";         //服务器名称
    public int mVipLevel    = 0;                 //vip等级
    public String mFamilyName ="";       //仙盟名称
    /**
     * Coin amount is held as text and defaults to "0".
     */
    public String mCoinNum="0";
    public int mDataType =0;                  //数据提交类型

    /**
     * Leaves every field at its default: level 1, server 1, VIP 0, coins "0", data type 0, and
     * empty strings for the rest.
     */
    public GameRoleInfo()
    { }

    /**
     * Copies all nine fields from roleInfo, which must not be null. The two objects share the same
     * strings, which is harmless because String is immutable.
     */
    public GameRoleInfo(GameRoleInfo roleInfo){
        this.mRoleId = roleInfo.mRoleId;
        this.mRoleName =roleInfo.mRoleName;
        this.mRoleLevel = roleInfo.mRoleLevel;
        this.mServerId = roleInfo.mServerId;
        this.mServerName =roleInfo.mServerName;
        this.mVipLevel = roleInfo.mVipLevel;
        this.mFamilyName = roleInfo.mFamilyName;
        this.mCoinNum = roleInfo.mCoinNum;
        this.mDataType=roleInfo.mDataType;
    }
    /**
     * Sets six fields. mVipLevel, mFamilyName and mCoinNum keep their defaults of 0, "" and "0"
     * until their setters are called.
     */
    public GameRoleInfo(String roleId,
                        String roleName, int roleLevel,
                        int serverId, String serverName,int dataType)
    {
        this.mRoleId = roleId;
        this.mRoleName = roleName;
        this.mRoleLevel = roleLevel;
        this.mServerId = serverId;
        this.mServerName = serverName;
        this.mDataType=dataType;
    }

    /**
     * 设置角色id
     * @param roleId 角色id
     */
    public void setRoleID(String roleId) {
        this.mRoleId = roleId;
    }

    /**
     * 设置角色名
     * @param roleName 角色名
     */
    public void setRoleName(String roleName) {
        this.mRoleName =roleName;
    }

    /**
     * 设置角色等级
     * @param roleLevel 角色等级
     */
    public void setRoleLevel(int roleLevel) {
        this.mRoleLevel = roleLevel;
    }

    /**
     * 设置角色vip等级
     * @param vipLevel 角色vip等级
     */
    public void setVipLevel(int vipLevel) {
        this.mVipLevel = vipLevel;
    }

    /**
     * 设置角色仙盟名称
     * @param familyName 角色仙盟名称
     */
    public void setFamilyName(String familyName) {
        this.mFamilyName =familyName;
    }

    /**
     * 设置角色区服id
     * @param serverId 角色区服id
     */
    public void setServerID(int serverId) {
        this.mServerId = serverId;
    }

    /**
     * 设置角色区服名称
     * @param serverName 角色区服名称
     */
    public void setServerName(String serverName) {
        this.mServerName =serverName;

    }

    public void setCoinNum(String coinNum) {
        this.mCoinNum =coinNum;
    }

    public void setDataType(int dataType) {
        this.mDataType=dataType;
    }
}
