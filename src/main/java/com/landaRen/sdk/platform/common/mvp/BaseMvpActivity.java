/*
 * Base for screens that own a presenter: the constructor gets it once through getPresenter, and
 * onDestroy tears down the screen before destroying the presenter.
 */
package com.landaRen.sdk.platform.common.mvp;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;

public abstract class BaseMvpActivity<T extends BaseMvpPresenter> extends BaseActivity{

    protected T mPresenter;


    public BaseMvpActivity(SdkActivity activity) {
        this(activity, null);
    }

    public BaseMvpActivity(SdkActivity activity, Intent intent) {
        super(activity, intent);
        mPresenter = getPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }


    /**
     * Runs inside the base constructor, before any subclass field initializers have run, so it
     * must not read subclass fields.
     */
    protected abstract T getPresenter();

}
