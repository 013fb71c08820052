package com.dream.era.global.cn.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implementing ViewBinding lets callers get the root view through getRoot().
 */
public final class ActivityVipGoldBinding implements ViewBinding {
}
