/*
 * Holds one membership payment record: its plan, prices, order number, payment time and membership
 * expiry, each field filled from the JSON key named in its JsonField annotation.
 */
package com.garlerix.sound.record.vip;

import k4.JsonField;

public class VipRechargeBean {

    /**
     * id
     */
    @JsonField("id")
    public String mId;

    /**
     * 会员售价
     */
    @JsonField("memberPrice")
    public float mMemberPrice;

    /**
     * 类型
     */
    @JsonField("memberTypeName")
    public String mMemberTypeName;

    /**
     * 实付金额
     */
    @JsonField("payAmt")
    public float mPayAmt;

    /**
     * 支付订单号
     */
    @JsonField("payNo")
    public String mPayNo;

    /**
     * 支付时间
     */
    @JsonField("payTimeStamp")
    public long mPayTimeStamp;

    /**
     * 会员到期时间戳
     */
    @JsonField("expirationTimeStamp")
    public long mExpirationTimeStamp;
}
