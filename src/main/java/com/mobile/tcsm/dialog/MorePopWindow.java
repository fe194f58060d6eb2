/*
 * Builds a popup from the attestation layout that spans the screen width, wraps its content
 * height, has a transparent background and uses the popup animation style. showPopupWindow toggles
 * it: when hidden it appears at the bottom centre of the parent's window, and when shown it is
 * dismissed.
 */
package com.mobile.tcsm.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivaren.samecitybusiness.R;

public class MorePopWindow extends PopupWindow {
    private View conentView;

    public MorePopWindow(Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater
                .inflate(R.layout.activity_myattestation_popupwindow, null);
        setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // A second call from the same trigger closes the popup, because the same call both opens
        // and closes it.
        if (!this.isShowing()) {
            // 在父视图底部居中显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
