/*
 * Gson-mapped holder of an effectiveCycle string plus surplus_second and surplus_minute counts
 * read from JSON.
 */
package com.dream.era.global.api.model;

import com.google.gson.annotations.SerializedName;

public class TimeDurationInfo {
    @SerializedName("effectiveCycle")
    public String effectiveCycle;
    @SerializedName("surplus_second")
    public long surplusSecond;
    @SerializedName("surplus_minute")
    public long surplusMinute;
}
