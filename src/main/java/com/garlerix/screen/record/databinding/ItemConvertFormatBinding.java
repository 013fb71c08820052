package com.garlerix.screen.record.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding, whose contract is getRoot() returning the layout's root view.
 */
public final class ItemConvertFormatBinding implements ViewBinding {

    
}
