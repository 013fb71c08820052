/*
 * Base for dialogs whose subclasses supply a layout id; onCreate inflates it with the
 * constructor's context, then calls bindViews, bindListeners and afterBind in that order.
 */
package com.dream.era.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class BaseDialog extends Dialog {

    public final Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public abstract int getLayoutId();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's own layout attributes are not applied.
        setContentView(LayoutInflater.from(this.context).inflate(getLayoutId(), null));
        bindViews();
        bindListeners();
        afterBind();
    }

    public void bindViews() {
    }

    public void bindListeners() {
    }

    public void afterBind() {}

}
