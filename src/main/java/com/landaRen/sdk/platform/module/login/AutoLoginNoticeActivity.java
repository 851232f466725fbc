/*
 * Shows the auto-login notice layout after reporting an autologin event. It then starts token
 * verification through its presenter at once, using the uid, token and username taken from the
 * launching Intent. Closing fades out, and the back key is intercepted.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;

/**
 * 说明：自动登录提示页
 */
public class AutoLoginNoticeActivity extends BaseMvpActivity<AutoLoginNoticePresenter> {

    private AutoLoginNoticeNewLayout mLayout;
    private String token;
    private String uid;
    private String username;

    public AutoLoginNoticeActivity(SdkActivity activity, Intent intent) {
        super(activity);

        MDKTools.analysisReport("autologin");
        mLayout = new AutoLoginNoticeNewLayout(activity);
        activity.setContentView(mLayout);
        // Any extra that is absent is read as null and passed to startVerify unchanged.
        token = intent.getStringExtra("token");
        uid = intent.getStringExtra("uid");
        username = intent.getStringExtra("username");
        mPresenter.startVerify(uid, token, username);
    }

    @Override
    protected AutoLoginNoticePresenter getPresenter() {
        return new AutoLoginNoticePresenter(this);
    }

    public void setAccount(String name) {
    }


    @Override
    public void finish() {
        super.finish();
        //关闭时使用渐出动画
        getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public boolean interceptBackPressed() {
        return true;
    }

}
