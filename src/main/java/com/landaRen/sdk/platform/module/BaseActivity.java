/*
 * Gives SDK screen modules a shared base that is bound to one SdkActivity and registered with
 * ActivityManager under its runtime class name from construction until onDestroy. When the
 * launching intent names a back model, the remaining extras are kept as return data, snapshotted
 * at each onResume, and onBackPressed reopens SdkActivity on that model with the snapshot
 * attached. The other lifecycle, key and result hooks do nothing by default.
 */
package com.landaRen.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.support.utils.ActivityManager;

public class BaseActivity {
    /**
     * Null when no intent was passed; getIntentExtras and copyIntent read it.
     */
    protected Intent intent;
    protected SdkActivity mSdkActivity;
    protected Intent backIntent;

    /**
     * Set only from a non-empty back_model extra and stays null otherwise, which makes copyIntent
     * return null and onBackPressed do nothing.
     */
    protected String backModel;

    public BaseActivity(SdkActivity sdkActivity) {
        this(sdkActivity, null);
    }

    public BaseActivity(SdkActivity sdkActivity, Intent in) {

        if (in != null) {
            String backModel = in.getStringExtra("back_model");
            if (!TextUtils.isEmpty(backModel)) {
                this.backModel = backModel;
                // back_model, model and dialog_style are stripped so the extras left behind are
                // only the data to return; because model is gone, putting the back data in
                // onBackPressed cannot overwrite the model extra set there.
                in.removeExtra("back_model");
                intent = in;
                intent.removeExtra("model");
                if (intent.hasExtra("dialog_style")) {
                    intent.removeExtra("dialog_style");
                }
            } else {
                intent = in;
            }
        }
        this.mSdkActivity = sdkActivity;
        ActivityManager.getInstance().setActivity(this.getClass().getName(), sdkActivity);
    }

    /**
     * Reads one extra and removes it, so a second call with the same key returns null. Needs
     * intent and its extras to be non-null; type only drives inference, and the cast is unchecked,
     * so a wrong type fails where the caller uses the result.
     */
    protected <T> T getIntentExtras(Class<T> type, String key) {
        Object o = intent.getExtras().get(key);
        intent.removeExtra(key);
        return (T) o;
    }

    /**
     * Returns null when there is no back model or no extras remain; otherwise a new Intent
     * carrying a copy of the current extras.
     */
    protected Intent copyIntent() {
        if (TextUtils.isEmpty(backModel)) {
            return null;
        }
        if (intent == null || intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtras(this.intent);
        return intent;
    }

    protected String getBackModel() {
        return backModel;
    }

    protected Intent getBackData() {
        return backIntent;
    }

    public void onDestroy() {
        ActivityManager.getInstance().onDestroy(this.getClass().getName(), mSdkActivity);
    }

    public void onRestart() {

    }

    public void onResume() {
        // The snapshot is retaken on each resume, so extras consumed by getIntentExtras before
        // then are not sent back.
        backIntent = copyIntent();
    }


    public void onPause() {

    }

    /**
     * Does nothing without a back model; isNeedChange adds FLAG_ACTIVITY_CLEAR_TOP to the relaunch
     * of SdkActivity.
     */
    public void onBackPressed(boolean isNeedChange) {
        String model = getBackModel();
        if (!TextUtils.isEmpty(model)) {
            Intent intent = new Intent(mSdkActivity, SdkActivity.class);
            intent.putExtra("model", model);
            if (isNeedChange) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (getBackData() != null) {
                intent.putExtras(getBackData());
            }
            mSdkActivity.startActivity(intent);
        }

    }

    public void finish() {

    }

    public SdkActivity getSdkActivity() {
        return mSdkActivity;
    }

    /**
     * Returns false by default, meaning the back press is not intercepted.
     */
    public boolean interceptBackPressed() {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }
}
