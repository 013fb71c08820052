/*
 * Holds the WeChat order response: the merchant order number, the prepay id and the parameters
 * needed to open the payment page. Each field is bound to the JSON key in its SerializedName
 * annotation and stays null if that key is absent.
 */
package com.dream.era.global.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 微信下单 数据类
 */
public class WXOrderBean {
    /**
     * 商品订单号
     */
    @SerializedName("outTradeNo")
    public String mOutTradeNo;
    /**
     * 微信预订单号
     */
    @SerializedName("prepayId")
    public String mPrepayId;
    /**
     * 拉取支付页面所需信息
     */
    @SerializedName("appId")
    public String mAppId;
    @SerializedName("timeStamp")
    public String mTimeStamp;
    @SerializedName("nonceStr")
    public String mNonceStr;
    @SerializedName("package")
    public String mPackage;
    @SerializedName("signType")
    public String mSignType;
    @SerializedName("partnerId")
    public String mPartnerId;
    @SerializedName("sign")
    public String mSign;
}
