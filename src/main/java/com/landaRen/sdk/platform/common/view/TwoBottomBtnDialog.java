/*
 * Shows an AlertDialog whose content is a RealNameTipsLayout with a message and two buttons.
 * Either button first dismisses the dialog, then reports RIGHT or LEFT to the OnClick given at
 * construction, so the callback runs with the dialog already closing. onCreate styles the window
 * and sets the layout built in the constructor as its content.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout;
import com.landaRen.support.utils.ScreenUtils;

public class TwoBottomBtnDialog extends AlertDialog {

    /**
     * Values passed to OnClick.onClick to say which button was tapped.
     */
    public static final int RIGHT = 1;
    public static final int LEFT = 2;

    public interface OnClick {
        void onClick(int type);
    }

    private RealNameTipsLayout mLayout;

    public TwoBottomBtnDialog(@NonNull Context context, OnClick click) {
        this(context, click, null,null, null);
    }

    /**
     * Each argument, or its default key when empty or null, goes through MDKTools.getString, so
     * callers pass lookup keys for that method rather than final text. click is called without a
     * null check, so it must be non-null.
     */
    public TwoBottomBtnDialog(@NonNull Context context, OnClick click, String message, String leftButtonMessage, String rightButtonMessage) {
        super(context);
        mLayout = new RealNameTipsLayout(getContext(), MDKTools.
                getString(
                        TextUtils.isEmpty(message)?"delete_account_notice":message
                ),
                MDKTools.getString(
                        TextUtils.isEmpty(leftButtonMessage) ? "cancel":leftButtonMessage
                ),
                (MDKTools.getString(TextUtils.isEmpty(rightButtonMessage)?"delete_ensure":rightButtonMessage))
        );
        mLayout.setAction(new RealNameTipsLayout.Action() {
            @Override
            public void onLeftClick() {
                TwoBottomBtnDialog.this.dismiss();
                click.onClick(LEFT);
            }

            @Override
            public void onRightClick() {
                TwoBottomBtnDialog.this.dismiss();
                click.onClick(RIGHT);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Fixed width of 560 design pixels; the height follows the content.
        getWindow().setLayout(getPx(560), LinearLayout.LayoutParams.WRAP_CONTENT);
        // immersive full screen: hides navigation and status bars
        getWindow().getDecorView().setSystemUiVisibility(3846);
        this.setContentView(mLayout);
    }

    private int getPx(int pxValue) {
        return ScreenUtils.getDesignPx(getContext(), pxValue);
    }

}
