/*
 * Wraps a platform Dialog that shows a small dark progress box with a message and a spinning
 * image. The spin starts when the dialog appears and stops when it is dismissed, so the animation
 * runs only while the dialog is visible.
 */
package com.example.idachuappone.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.idachuappone.R;

public class CusProSmallBgDialog {
    private Dialog dialog;
    private TextView txt_msg;

    public CusProSmallBgDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_cus_progress_small_black_bg_dialog, null);
        // Declared final because the show and dismiss listeners below capture it.
        final ImageView img_dg = (ImageView) view.findViewById(R.id.img_dg);
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.cus_dialog_progress_rotate);
        // A linear interpolator keeps the rotation speed even instead of easing in and out.
        anim.setInterpolator(new LinearInterpolator());
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        dialog = new Dialog(context, R.style.cusProgressDialog);
        dialog.setContentView(view);
        // 设置点击外部不取消
        dialog.setCanceledOnTouchOutside(false);
        // Starting the animation on show rather than here means it never spins while the view is
        // off screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                img_dg.startAnimation(anim);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                img_dg.clearAnimation();
            }
        });
    }


    public void show() {
        dialog.show();
    }


    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * The back key can still cancel unless this is called with false; outside touches never
     * cancel.
     */
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void setMsg(String msg) {
        txt_msg.setText(msg);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }
}
