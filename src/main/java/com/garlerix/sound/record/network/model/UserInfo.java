/*
 * Holds a user's login flag, nickname, avatar URL and a list of activity entries, each field
 * tagged with its SerializedKey name.
 */
package com.garlerix.sound.record.network.model;

import android.os.Parcel;

import java.util.List;

import k4.SerializedKey;

public class UserInfo {
    @SerializedKey("is_app_login")
    public boolean isAppLogin;
    @SerializedKey("nickname")
    public String mNickname;
    @SerializedKey("avatar_url")
    public String mAvatarUrl;
    @SerializedKey("activity_infos")
    public List<ActivityInfo> activityInfos;

    public static class ActivityInfo {
        @SerializedKey("activity_id")
        public String activityId;
        @SerializedKey("is_union_login")
        public boolean isUnionLogin;
        @SerializedKey("act_hash")
        public String actHash;

        /**
         * Reads from the Parcel in a fixed order: id, then hash, then one byte where any nonzero
         * value means true. A writer must use the same order.
         */
        public ActivityInfo(Parcel in) {
            activityId = in.readString();
            actHash = in.readString();
            isUnionLogin = in.readByte() != 0;
        }
    }
}
