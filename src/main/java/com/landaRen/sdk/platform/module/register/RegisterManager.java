package com.landaRen.sdk.platform.module.register;

import android.content.Context;
import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.SdkConfig;

/**
 * Opens register screens by starting SdkActivity with the screen's class name in the "model"
 * extra.
 */
public class RegisterManager {

  private RegisterManager() {

  }

  /**
   * Holder idiom: the single instance is created lazily on first call, and class loading makes
   * that thread safe.
   */
  public static RegisterManager getInstance() {
    return RegisterManager.RegisterHolder.INSTANCE;
  }

  public void phoneRegister(Context mContext) {
    phoneRegister(mContext, true);
  }

  public void phoneRegister(Context mContext, boolean isRoot) {
    // The intent targets the SDK's configured activity, not mContext, which only starts it;
    // NEW_TASK allows a non-activity context.
    Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
    intent.putExtra("model", "com.landaRen.sdk.platform.module.register.PhoneRegisterActivity");
    intent.putExtra("root", isRoot);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mContext.startActivity(intent);
  }

  public void emailRegister(Context mContext, boolean isRoot) {
    Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
    intent.putExtra("model", "com.landaRen.sdk.platform.module.register.EmailRegisterActivity");
    intent.putExtra("root", isRoot);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mContext.startActivity(intent);
  }

  public void emailRegisterSendCode(Context mContext, String email, String password,
      boolean isRoot) {
    Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
    intent.putExtra("model", "com.landaRen.sdk.platform.module.register.EmailSendActivity");
    intent.putExtra("root", isRoot);
    // Email and password reach the send-code screen only as extras.
    intent.putExtra("register_email", email);
    intent.putExtra("password", password);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mContext.startActivity(intent);
  }


  private static class RegisterHolder {

    private static final RegisterManager INSTANCE = new RegisterManager();
  }


}
