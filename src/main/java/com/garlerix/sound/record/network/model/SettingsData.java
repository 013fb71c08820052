package com.garlerix.sound.record.network.model;

import k4.SerializedKey;

/**
 * Each field is bound to the key named in its SerializedKey annotation. The nested user_info
 * object maps to UserInfo.
 */
public class SettingsData {
    /**
     * 会员状态, 是否购买过产品
     */
    @SerializedKey("beMember")
    public boolean mBeMember;
    /**
     * 最近一次购买商品的时间
     */
    @SerializedKey("lastPayTime")
    public long mLastPayTime;
    /**
     * 会员有效期结束时间
     */
    @SerializedKey("expirationTime")
    public long mExpirationTime;
    /**
     * 会员等级名称
     */
    @SerializedKey("memberTypeName")
    public String mMemberTypeName;

    /**
     * 昵称
     */
    @SerializedKey("nickname")
    public String mNickname;
    /**
     * 头像
     */
    @SerializedKey("headImgUrl")
    public String mHeadImgUrl;

    @SerializedKey("lastLoginTime")
    public long mLastLoginTime;

    @SerializedKey("surplusDays")
    public int mSurplusDays;

    @SerializedKey("user_info")
    public UserInfo mUserInfo;
}
