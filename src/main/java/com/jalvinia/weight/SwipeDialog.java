/*
 * Passes each of Dialog's three constructors through unchanged and adds no behaviour of its own.
 */
package com.jalvinia.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框基类（签到动画等）
 */
public class SwipeDialog extends Dialog {

    public SwipeDialog(Context context) {
        super(context);
    }

    public SwipeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SwipeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
