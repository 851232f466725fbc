package com.landaRen.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.support.utils.LogUtils;

/**
 * The one Android screen of the SDK: it builds the page named in its "model" extra, a BaseActivity
 * subclass taking (SdkActivity, Intent) or (SdkActivity), and hands it its lifecycle.
 */
public class SdkActivity extends Activity {

    private BaseActivity baseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A page is a dialog over the game unless dialog_style is false (web pages).
        setTheme(getIntent().getBooleanExtra("dialog_style", true)
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        String model = getIntent().getStringExtra("model");
        try {
            Class<?> type = Class.forName(model);
            try {
                baseModel = (BaseActivity) type.getConstructor(SdkActivity.class, Intent.class).newInstance(this, getIntent());
            } catch (NoSuchMethodException e) {
                baseModel = (BaseActivity) type.getConstructor(SdkActivity.class).newInstance(this);
            }
        } catch (Exception e) {
            LogUtils.e("can not open model " + model, e);
            super.finish();
        }
    }

    public BaseActivity getBaseModel() {
        return baseModel;
    }

    @Override
    public void onBackPressed() {
        if (baseModel != null && baseModel.interceptBackPressed()) {
            return;
        }
        onCodeBackPressed();
    }

    public void onCodeBackPressed() {
        onCodeBackPressed(false);
    }

    /**
     * Closes this page; the page opens its back model first, on top of the others when isNeedChange.
     */
    public void onCodeBackPressed(boolean isNeedChange) {
        if (baseModel != null) {
            baseModel.onBackPressed(isNeedChange);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (baseModel != null) {
            baseModel.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (baseModel != null) {
            baseModel.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (baseModel != null) {
            baseModel.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (baseModel != null) {
            baseModel.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baseModel != null) {
            baseModel.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (baseModel != null) {
            baseModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (baseModel != null) {
            baseModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (baseModel != null) {
            baseModel.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (baseModel != null && baseModel.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }
}
