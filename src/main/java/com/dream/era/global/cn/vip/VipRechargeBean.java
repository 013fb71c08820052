/*
 * Gson model for one VIP recharge record. Each field is filled from the JSON key named in its
 * SerializedName, so renaming a Java field leaves the mapping unchanged.
 */
package com.dream.era.global.cn.vip;

import com.google.gson.annotations.SerializedName;

/**
 * <p>VIP的充值记录信息</p>
 */
public class VipRechargeBean {
    @SerializedName("effectiveCycle")
    public String mEffectiveCycle;//有效期

    @SerializedName("expirationTimeStamp")
    public long mExpirationTimeStamp;// 到期时间戳

    @SerializedName("id")
    public String mId;

    /**
     * Prices and amounts are floats, so Gson stores decimal JSON numbers with float precision.
     */
    @SerializedName("memberPrice")
    public float mMemberPrice;

    @SerializedName("memberTypeName")
    public String mMemberTypeName;

    @SerializedName("payAmt")
    public float mPayAmt;

    @SerializedName("payNo")
    public String mPayNo;

    @SerializedName("payTimeStamp")
    public long mPayTimeStamp;

    @SerializedName("rechargePrice")
    public float mRechargePrice;

    @SerializedName("rechargeTypeName")
    public String mRechargeTypeName;
}
