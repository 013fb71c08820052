package com.dream.era.global.cn.vip;

import com.google.gson.annotations.SerializedName;

/**
 * One plan entry from the member list. Each field is read from the JSON key named in its
 * SerializedName annotation.
 */
public class VipBean {
    /**
     * id
     */
    @SerializedName("id")
    public String mId;

    /**
     * 是否降级
     */
    @SerializedName("beDegradation")
    public int mIsDegradation;

    /**
     * typeName
     */
    @SerializedName("typeName")
    public String mTypeName;

    /**
     * nameMsg
     */
    @SerializedName("nameMsg")
    public String mNameMsg;

    /**
     * sort
     */
    @SerializedName("sort")
    public int mSort;

    /**
     * 提示信息
     */
    @SerializedName("priceMsg")
    public String mPriceMsg;

    /**
     * 备注
     */
    @SerializedName("remarks")
    public String mRemarks;

    /**
     * price
     */
    @SerializedName("price")
    public float mPrice;

    /**
     * oriPrice
     */
    @SerializedName("oriPrice")
    public float mOriPrice;

    /**
     * highlightPrice
     */
    @SerializedName("highlightPrice")
    public float mHighlightPrice;

    /**
     * highlightPriceUnit
     */
    @SerializedName("highlightPriceUnit")
    public String mHighlightPriceUnit;

    @SerializedName("foreverState")
    public int mForeverState;

    /**
     * 有效期
     */
    @SerializedName("activeDay")
    public int mActiveDay;

    /**
     * 扩展数据
     */
    @SerializedName("extraData")
    public String mExtraData;
}
