package com.dream.era.global.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Each field is bound to the key named in its SerializedName annotation.
 */
public class SettingsData {
    /**
     * 会员状态, 是否购买过产品
     */
    @SerializedName("beMember")
    public boolean mBeMember;
    /**
     * 最近一次购买商品的时间
     */
    @SerializedName("lastPayTime")
    public long mLastPayTime;
    /**
     * 会员有效期结束时间
     */
    @SerializedName("expirationTime")
    public long mExpirationTime;
    /**
     * 会员等级名称
     */
    @SerializedName("memberTypeName")
    public String mMemberTypeName;

    /**
     * 昵称
     */
    @SerializedName("nickname")
    public String mNickname;
    /**
     * 头像
     */
    @SerializedName("headImgUrl")
    public String mHeadImgUrl;

    @SerializedName("lastLoginTime")
    public long mLastLoginTime;

    @SerializedName("surplusDays")
    public int mSurplusDays;
}
