package com.garlerix.sound.record.vip;

import k4.JsonField;

/**
 * One plan entry from the member list. Each field is read from the JSON key named in its JsonField
 * annotation.
 */
public class VipBean {
    private static final String TAG = "VipBean";
    /**
     * id
     */
    @JsonField("id")
    public String mId;

    /**
     * 是否降级
     */
    @JsonField("beDegradation")
    public int mIsDegradation;

    /**
     * typeName
     */
    @JsonField("typeName")
    public String mTypeName;

    /**
     * nameMsg
     */
    @JsonField("nameMsg")
    public String mNameMsg;

    /**
     * sort
     */
    @JsonField("sort")
    public int mSort;

    /**
     * 提示信息
     */
    @JsonField("priceMsg")
    public String mPriceMsg;

    /**
     * 备注
     */
    @JsonField("remarks")
    public String mRemarks;

    /**
     * price
     */
    @JsonField("price")
    public float mPrice;

    /**
     * oriPrice
     */
    @JsonField("oriPrice")
    public float mOriPrice;

    /**
     * highlightPrice
     */
    @JsonField("highlightPrice")
    public float mHighlightPrice;

    /**
     * highlightPriceUnit
     */
    @JsonField("highlightPriceUnit")
    public String mHighlightPriceUnit;

    @JsonField("foreverState")
    public int mForeverState;

    /**
     * 有效期
     */
    @JsonField("activeDay")
    public int mActiveDay;

    /**
     * 扩展数据
     */
    @JsonField("extraData;")
    public String mExtraData;


}
