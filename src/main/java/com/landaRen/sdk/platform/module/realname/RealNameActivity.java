/*
 * Hosts the real-name form inside an SdkActivity. It reads its setup from the launch intent,
 * passes each form submission to RealNamePresenter, and on success closes itself, may finish the
 * pending login, and fires RealNameManager's stored callback with true. Backing out fires no
 * callback here: it hands the close texts, the back target and the login flag to
 * RealNameManager.showTips, and the tips screen decides what follows.
 */
package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.view.RealNameLayout;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.utils.ToastUtils;

public class RealNameActivity
        extends BaseMvpActivity<RealNamePresenter>
        implements RealNameLayout.ActionListener {
    private RealNameLayout mLayout;
    /**
     * May be null when the launcher put no uid or token extra; RealNamePresenter.verify then uses
     * the current account's values instead.
     */
    private String uid;
    private String token;

    // 是否登录后回调
    private boolean isLoginCallback;

    /**
     * Null when RealNameManager.open got an empty text, because open only puts these extras when
     * they are non-empty.
     */
    private String closeNotice, closeLeftBtn;

    public RealNameActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        mLayout = new RealNameLayout(sdkActivity);
        sdkActivity.setContentView(mLayout);

        uid = intent.getStringExtra("uid");
        token = intent.getStringExtra("token");

        closeNotice = intent.getStringExtra("realname_close_notice");
        closeLeftBtn = intent.getStringExtra("realname_close_left_btn");

        // Defaults to true when the extra is absent, and is later passed to the tips screen as its
        // is_select flag.
        isLoginCallback = intent.getBooleanExtra("is_login_callback", true);
        mLayout.setActionListener(this);
    }

    @Override
    protected RealNamePresenter getPresenter() {
        return new RealNamePresenter(this);
    }


    @Override
    public String getBackModel() {
        return backModel;
    }

    @Override
    protected Intent getBackData() {
        // With no backIntent nothing is returned; otherwise the shared backIntent gains a
        // from_model extra of real_name.
        if (backIntent == null) {
            return null;
        }
        backIntent.putExtra("from_model", "real_name");
        return backIntent;
    }

    @Override
    public void onVerify(String realName, String identityCard) {
        mPresenter.verify(realName, identityCard, uid, token);
    }

    @Override
    public void onClose() {
        WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, 1, "", false);
    }

    @Override
    public void onBack() {
        RealNameManager.getInstance().showTips(backModel, isLoginCallback, closeNotice, closeLeftBtn, backIntent);
    }

    public void bindSuccess() {
        mSdkActivity.onCodeBackPressed();
        ToastUtils.show(mSdkActivity.getApplicationContext(), MDKTools.getString("realname_success"));
        // Login is completed here only when no back model was given and the flow is a login
        // callback, using the current account's uid and token; the stored callback fires in either
        // case.
        if (TextUtils.isEmpty(backModel) && isLoginCallback) {
            LoginManager.getInstance().loginResult(
                    SdkConfig.getInstance().getCurrentAccount().getUid(),
                    SdkConfig.getInstance().getCurrentAccount().getToken(),
                    false
            );
            LoginSuccessTipsManager.getInstance().showOld();
        }
        RealNameManager.getInstance().callback(true);
    }

    @Override
    public boolean interceptBackPressed() {
        return true;
    }
}
