package com.dream.era.common.lifecycle;

/**
 * Marks an activity that shows no page of its own (dialog-like); it does not count as visible.
 */
public interface NoViewActivity {
}
