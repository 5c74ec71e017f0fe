/*
 * Builds a confirmation dialog whose two buttons report back through a DialogLinster callback.
 */
package com.beldedex.ottt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.beldedex.ottt.Inteface.DialogLinster;

public class Dialog {

    /**
     * A dialog asking to confirm the message: 确定 calls Success(), 取消 calls Failed().
     */
    public static AlertDialog getDownLoadDialog(Context context, String message, final DialogLinster linster) {
        // The dialog is created but not shown, so the caller must call show(); either button also
        // closes it, as AlertDialog buttons do.
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both handlers use the captured linster, so it must not be null by the
                        // time a button is pressed.
                        linster.Success();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        linster.Failed();
                    }
                })
                .create();
    }
}
