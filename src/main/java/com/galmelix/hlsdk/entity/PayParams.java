/*
 * Serializable bundle for one payment request: amount, goods details, CP order id, notify URL,
 * extension data, pay type, gold exchange rate and an SDK order id. The seven-argument constructor
 * fills the common fields, while mCpNotifyUrl and mPayType are set only through their setters.
 */
package com.galmelix.hlsdk.entity;

import java.io.Serializable;

/**
 * 支付参数封装类
 */
public class PayParams implements Serializable {
    public double mPayMoney;                    //玩家支付的真实钱
    public String mGoodsName;                   //商品名称
    public String mGoodsDesc;                   //商品描述
    public String mGoodsId;                     //商品ID
    public String mCpOrderId;                   //游戏CP订单号
    public String mCpNotifyUrl;               //CP回调地址
    public String mCpExt;                       //CP扩展字段
    public int mPayType;
    /**
     * Stays 10 unless the constructor or setExchangeGoldRate replaces it.
     */
    public int ExchangeGoldRate=10;
    /**
     * Null until assigned from outside, since no member of this class sets it.
     */
    public  String mSdkOrderId=null;

    public PayParams()
    { }


    public PayParams(double payMoney,
                     String goodsName, String goodsDesc, String goodsId,
                     String cpOrderId, String cpExt,int exchangeRate)
    {
        this.mPayMoney = payMoney;
        this.mGoodsName = goodsName;
        this.mGoodsDesc = goodsDesc;
        this.mGoodsId = goodsId;
        this.mCpOrderId = cpOrderId;
        this.mCpExt = cpExt;
        // A null or empty extension becomes "mjext". setCpExt does not make this substitution, so
        // it can still store null or "".
        if(this.mCpExt==null||this.mCpExt.equals(""))
        {
            this.mCpExt="mjext";
        }
        this.ExchangeGoldRate= exchangeRate;
    }

    public void setPayMoney(double payMoney) {
        this.mPayMoney = payMoney;
    }

    public void setGoodsName(String goodsName) {
        this.mGoodsName = goodsName;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.mGoodsDesc = goodsDesc;
    }

    public void setGoodsId(String goodsId) {
        this.mGoodsId = goodsId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.mCpOrderId = cpOrderId;
    }

    public void setCpNotifyUrl(String cpNotifyUrl) {
        this.mCpNotifyUrl = cpNotifyUrl;
    }

    public void setCpExt(String cpExt) {
        this.mCpExt = cpExt;
    }

    public void setPayType(int payType) {
        this.mPayType = payType;
    }

    public void setExchangeGoldRate(int exchangeGoldRate)
    {
        this.ExchangeGoldRate=exchangeGoldRate;
    }

}
