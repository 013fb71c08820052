package com.garlerix.sound.record.network.model;

import k4.SerializedKey;

/**
 * Description: 微信下单 数据类
 */
public class WXOrderBean {
    /**
     * 商品订单号
     */
    @SerializedKey("outTradeNo")
    public String mOutTradeNo;
    /**
     * 微信预订单号
     */
    @SerializedKey("prepayId")
    public String mPrepayId;
    /**
     * 拉取支付页面所需信息
     */
    @SerializedKey("appId")
    public String mAppId;
    @SerializedKey("timeStamp")
    public String mTimeStamp;
    @SerializedKey("nonceStr")
    public String mNonceStr;
    /**
     * The key "package" is a Java keyword, so the field is named mPackage and bound through the
     * annotation.
     */
    @SerializedKey("package")
    public String mPackage;
    @SerializedKey("signType")
    public String mSignType;
    @SerializedKey("partnerId")
    public String mPartnerId;
    @SerializedKey("sign")
    public String mSign;
}
