package com.beldalia.logistics.owner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Prompt dialogs. Each constructor builds the dialog and shows it at once; either button closes it.
 */
public class ProgressUtil {

    /**
     * Confirm dialog: "取消" only closes it, "确定" runs listener.
     */
    public ProgressUtil(Context context, String msg, DialogInterface.OnClickListener listener) {
        this(context, msg, "取消", "确定", null, listener);
    }

    /**
     * Single-button alert: btn runs listener.
     */
    public ProgressUtil(Context context, String msg, String btn, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btn, listener)
                .show();
    }

    /**
     * Two-button dialog: btn1 runs listener1 (null only closes), btn2 runs listener2.
     */
    public ProgressUtil(Context context, String msg, String btn1, String btn2,
                        DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(btn1, listener1)
                .setPositiveButton(btn2, listener2)
                .show();
    }
}
