/*
 * Row data for both tools lists; tips holds asterisk-separated lines.
 */
package com.garlerix.screen.record.ui.adapter

data class ToolsBean(val type: String, val title: String, val tips: String?, val drawableId: Int)
