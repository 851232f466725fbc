/*
 * Shows the prompt raised when the user backs out of the real-name form. The left action ends the
 * flow: it finishes this screen, reports failure through RealNameManager.callback(false), then
 * clears the activity stack, reopens the login UI, or returns to the back model. The right action
 * only closes the prompt, so the stored callback stays pending.
 */
package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout;
import com.landaRen.support.utils.ActivityManager;

public class RealNameTipsActivity extends BaseActivity implements RealNameTipsLayout.Action {
    private RealNameTipsLayout mLayout;
    private boolean isSelect;

    public RealNameTipsActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);

        // Defaults to true when the extra is absent; RealNameActivity supplies its
        // is_login_callback value here.
        isSelect = intent.getBooleanExtra("is_select", true);

        backIntent = copyIntent();

        String closeNotice = intent.getStringExtra("realname_close_notice");
        String closeLeftBtn = intent.getStringExtra("realname_close_left_btn");

        mLayout = new RealNameTipsLayout(sdkActivity, closeNotice, closeLeftBtn, backModel, backIntent);
        sdkActivity.setContentView(mLayout);
        mLayout.setAction(this);
    }


    @Override
    public void onLeftClick() {
        mSdkActivity.finish();

        RealNameManager.getInstance().callback(false);
        // With is_select false, every activity held by ActivityManager is cleared instead of
        // returning to any screen.
        if (!isSelect) {
            ActivityManager.getInstance().clear();
        } else {
            if (TextUtils.isEmpty(backModel)) {
                LoginManager.getInstance().showLoginUI();
            } else {
                mSdkActivity.onCodeBackPressed(true);
            }
        }
    }

    @Override
    public void onRightClick() {
        mSdkActivity.finish();
    }
}
